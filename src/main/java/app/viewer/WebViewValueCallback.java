/*
 * Receives the string results of JavaScript run in the web views, and the mode picks which check
 * applies. Mode 0 treats a null or falsy result as the signal to tear down the VOD page and return
 * to the live player. Any other mode taps the first player view unless the script returned none or
 * nothing.
 */
package app.viewer;

import android.view.View;
import android.widget.Toast;

import com.my.cctvViewer.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

public final class WebViewValueCallback implements ValueCallback {
    public final int mode;
    public final MainActivity activity;

    public WebViewValueCallback(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        switch (this.mode) {
            case 0:
                String result = (String) obj;
                // Results arrive JSON-encoded, so a script that returns null or false yields the
                // text null or false. Any other value returns without changing anything.
                if (result != null) {
                    if (!result.equals("null") && !result.equals("false")) {
                        return;
                    }
                }
                // Leave the web page and go back to the live player
                if (activity.uiMode != 1) {
                    activity.uiMode = 1;
                    WebView webPageView = activity.vodWebView;
                    if (webPageView != null) {
                        // The VOD view is stopped, paused, blanked and cleared of history before
                        // it is hidden, so nothing keeps loading in it and its back history starts
                        // empty.
                        webPageView.stopLoading();
                        activity.vodWebView.onPause();
                        activity.vodWebView.loadUrl("about:blank");
                        activity.vodWebView.clearHistory();
                    }
                    activity.currentPage = "home";
                    activity.vodContainer.setVisibility(View.GONE);
                    WebView playerView = activity.webView0;
                    if (playerView != null) {
                        playerView.onResume();
                    }
                    WebView secondaryPlayerView = activity.webView1;
                    if (secondaryPlayerView != null) {
                        secondaryPlayerView.onResume();
                    }
                    if (activity.webView1 != null) {
                        activity.webView1.setVisibility(View.VISIBLE);
                    }
                    // Both player views are resumed and the secondary one is shown before the
                    // current channel reloads into them.
                    activity.loadCurrentChannel();
                    Toast.makeText(activity, "返回直播模式", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                String value = (String) obj;
                // Results are JSON-encoded, so the quoted string none, or no result at all, skips
                // the tap.
                if (value == null || value.equals("\"none\"")) {
                    return;
                }
                MainActivity.simulateTap(activity.webView0, 0.5f, 0.5f);
                return;
        }
    }
}
