/*
 * Carries one UI update as a Runnable. Mode 0 reports a typeface failure, with progress passed as
 * the failure value; any other mode sets the download progress bar.
 */
package app.util;

import com.my.cctvViewer.DownloadActivity;

import font.TypefaceListener;

public final class ProgressUpdate implements Runnable {
    public final int mode;
    public final Object owner;
    public final int progress;

    public ProgressUpdate(Object owner, int progress, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            TypefaceListener target = (TypefaceListener) owner;
            target.onTypefaceFailed(progress);
            return;
        }
        DownloadActivity activity = (DownloadActivity) owner;
        // Skipped once the download is cancelled, so posts that arrive late don't move the bar.
        if (!activity.cancelled) {
            activity.progressBar.setProgress(progress);
        }
    }
}
