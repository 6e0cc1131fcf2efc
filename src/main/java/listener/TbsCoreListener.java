/*
 * Reacts to the X5 core install result on the UI thread. A success is recorded in the default
 * preferences and a failure is shown in a toast with its code. Either way, the listener then opens
 * MainActivity and finishes the owner; the download callbacks do nothing.
 */
package listener;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.my.cctvViewer.MainActivity;
import com.tencent.smtt.sdk.TbsListener;

/**
 * Told by the X5 SDK how the core install ended: a success is saved as x5_installed_success, a
 * failure is shown with its code, and either way the player screen opens again.
 */
public final class TbsCoreListener implements TbsListener {
    public final int mode;
    public final Object owner;

    public TbsCoreListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onInstallFinish(int code) {
        // owner must be an Activity; any other object fails this cast.
        Activity activity = (Activity) owner;
        // runOnUiThread makes the toast and the activity start happen on the main thread,
        // whichever thread the SDK calls from; if the call is already on that thread, the block
        // runs at once.
        activity.runOnUiThread(() -> {
            if (code == ErrorCode.DOWNLOAD_INSTALL_SUCCESS || code == ErrorCode.COPY_INSTALL_SUCCESS || code == ErrorCode.INSTALL_SUCCESS_AND_RELEASE_LOCK) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("x5_installed_success", true).apply();
            } else {
                Toast.makeText(activity, "X5 内核安装失败，错误码：" + code, Toast.LENGTH_LONG).show();
            }
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        });
    }

    @Override
    public final void onDownloadFinish(int code) {
    }

    @Override
    public final void onDownloadProgress(int progress) {
    }
}
