/*
 * Moves focus to the child of MainActivity's channel list at a stored index when run.
 */
package app.viewer;

import com.my.cctvViewer.MainActivity;

public final class FocusRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int index;

    public FocusRunnable(MainActivity activity, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        // The mode does not affect the result, because both branches make the same bounds-checked
        // focus request.
        switch (this.mode) {
            case 0:
                // The index is checked against the child count at run time, so index 5 on a list
                // with 3 children does nothing.
                if (this.index < this.activity.channelList.getChildCount()) {
                    this.activity.channelList.getChildAt(this.index).requestFocus();
                    return;
                }
                return;
            default:
                if (this.index < this.activity.channelList.getChildCount()) {
                    this.activity.channelList.getChildAt(this.index).requestFocus();
                    return;
                }
                return;
        }
    }
}
