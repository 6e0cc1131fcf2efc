/*
 * Shows the X5 core status in the activity's coreText, built from the ready flag and version that
 * SdkInitCallback captured. The version appears only in the ready message.
 */
package app.viewer;

public final class CoreStatusUpdater implements Runnable {
    public final SdkInitCallback owner;
    public final boolean ready;
    public final int version;
    public CoreStatusUpdater(SdkInitCallback owner, boolean ready, int version) {
        this.owner = owner;
        this.ready = ready;
        this.version = version;
    }
    @Override
    public final void run() {
        owner.activity.coreText.setText( ready ? ("内核：腾讯 X5 v" + version + " (运行中)") : "内核：X5 初始化失败，点击状态尝试修复" );
    }
}
