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
        DownloadActivity owner = (DownloadActivity) this.owner;
        int i = progress;
        if (!owner.cancelled) {
            owner.progressBar.setProgress(i);
        }
    }
}
