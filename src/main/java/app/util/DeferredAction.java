/*
 * Runs one of two follow-up jobs chosen by kind, casting target to the type that job needs.
 */
package app.util;

import android.content.Intent;

import com.my.cctvViewer.DownloadActivity;
import com.my.cctvViewer.LoadingActivity;
import com.my.cctvViewer.MainActivity;

import app.viewer.PageClient;

/**
 * A deferred action picked by kind: 2 hands a finished core download to LoadingActivity, 4 and 5
 * load the current channel again after a page error.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            // target must be the DownloadActivity, which opens LoadingActivity and then finishes,
            // so back does not return to the download screen.
            case 2:
                DownloadActivity downloadActivity = (DownloadActivity) target;
                downloadActivity.startActivity(new Intent(downloadActivity, LoadingActivity.class));
                downloadActivity.finish();
                return;
            default:
                // Every kind other than 2 lands here. target must be a PageClient, and the static
                // retry counter goes up before the channel reloads.
                MainActivity.retryCount++;
                ((PageClient) target).activity.loadCurrentChannel();
                return;
        }
    }
}
