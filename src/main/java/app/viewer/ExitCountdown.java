package app.viewer;

import com.my.cctvViewer.MainActivity;

/**
 * One tick of the exit timer, which reposts itself every second.
 */
public final class ExitCountdown implements Runnable {
    public final MainActivity activity;
    public ExitCountdown(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        // The decrement comes first, so a count of 3 ends the app on the third run.
        activity.exitCountdown--;
        if (activity.exitCountdown <= 0) {
            activity.finish();
            // After finish(), the process is also ended.
            System.exit(0);
        } else {
        	activity.updateCountdownText();
            activity.exitHandler.postDelayed(this, 1000); 
        }
    }
}
