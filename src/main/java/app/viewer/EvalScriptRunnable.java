/*
 * Runs a JavaScript snippet in the web view that MainActivity reports as active, passing no
 * callback, so any result is dropped.
 */
package app.viewer;

import com.my.cctvViewer.MainActivity;

public final class EvalScriptRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String script;

    public EvalScriptRunnable(MainActivity activity, String script, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.script = script;
    }

    @Override
    public final void run() {
        // Both branches make the same call, so the mode value does not change the outcome.
        switch (mode) {
            case 0:
                activity.getActiveWebView().evaluateJavascript(script, null);
                return;
            default:
                activity.getActiveWebView().evaluateJavascript(script, null);
                return;
        }
    }
}
