/*
 * Counts sleepSecondsLeft down by one on each run and reposts itself every second on sleepHandler,
 * refreshing the timer label each time. When the count reaches zero, it finishes the activity and
 * ends the process.
 */
package app.viewer;

import com.my.cctvViewer.MainActivity;

public final class ExitCountdown implements Runnable {
    public final MainActivity activity;
    public ExitCountdown(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        activity.sleepSecondsLeft--;
        if (activity.sleepSecondsLeft <= 0) {
            activity.finish();
            System.exit(0);
        } else {
        	activity.updateSleepTimerText();
            activity.sleepHandler.postDelayed(this, 1000); 
        }
    }
}
