/*
 * Lets page scripts call setStatus through the JavascriptInterface annotation, which stores the
 * string a page reports in activity.currentPage.
 */
package app.viewer;

import android.webkit.JavascriptInterface;

import com.my.cctvViewer.MainActivity;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }
    @JavascriptInterface
    public void setStatus(String status) {
        activity.currentPage = status;
    }
}
