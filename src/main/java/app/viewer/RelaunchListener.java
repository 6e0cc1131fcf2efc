/*
 * Dialog button handler that starts LoadingActivity and then finishes the current MainActivity, so
 * the app restarts from its loading screen and the old activity leaves the back stack.
 */
package app.viewer;

import android.content.DialogInterface;
import android.content.Intent;

import com.my.cctvViewer.LoadingActivity;
import com.my.cctvViewer.MainActivity;

public final class RelaunchListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RelaunchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        mainActivity.startActivity(new Intent(mainActivity, LoadingActivity.class));
        mainActivity.finish();
    }
}
