/*
 * Dialog button handler that stores sys_webview as true in the given preferences and recreates
 * MainActivity, so it starts again with that setting.
 */
package app.viewer;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.my.cctvViewer.MainActivity;

public final class SystemWebViewListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final SharedPreferences prefs;

    public SystemWebViewListener(MainActivity mainActivity, SharedPreferences sharedPreferences) {
        this.activity = mainActivity;
        this.prefs = sharedPreferences;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the recreated activity already reads the new value.
        this.prefs.edit().putBoolean("sys_webview", true).apply();
        mainActivity.recreate();
    }
}
