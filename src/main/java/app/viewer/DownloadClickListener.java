package app.viewer;

import android.view.View;

import app.util.BackgroundTask;

import com.my.cctvViewer.DownloadActivity;

public final class DownloadClickListener implements View.OnClickListener {
    public final DownloadActivity activity;
    public final String url;

    public DownloadClickListener(DownloadActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        // Gone rather than invisible, so the prompt also gives up its layout space.
        activity.downloadPrompt.setVisibility(View.GONE);
        // The task runs on a fresh thread so the click handler returns at once.
        new Thread(new BackgroundTask(1, activity, this.url)).start();
    }
}
