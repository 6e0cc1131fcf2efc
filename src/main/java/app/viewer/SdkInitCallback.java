/*
 * Receives X5 SDK start-up callbacks. When view setup finishes, it records the ready flag on the
 * activity and reads the installed core version. It then posts a CoreStatusUpdater to show both on
 * the UI thread. The core-finished callback does nothing.
 */
package app.viewer;

import com.my.cctvViewer.MainActivity;
import com.tencent.smtt.sdk.QbSdk;

public final class SdkInitCallback implements QbSdk.PreInitCallback {
    public final MainActivity activity;
    public SdkInitCallback(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onCoreInitFinished() { }
    @Override
    public final void onViewInitFinished(boolean ready) {
        activity.x5Ready = ready;
        int version = QbSdk.getTbsVersion(activity.getApplicationContext());
        activity.runOnUiThread(new CoreStatusUpdater(this, ready, version));
    }
}
