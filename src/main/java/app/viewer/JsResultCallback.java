/*
 * Receives the value of an evaluated script, reaching the activity through the PageClient's
 * activity field. Results that are null, or the text "null", are skipped. The two action branches
 * are identical, so action does not change the outcome.
 */
package app.viewer;

import com.my.cctvViewer.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Appends script results to activity.overlaySubtitle. client must be a PageClient or the cast
 * throws.
 */
public final class JsResultCallback implements ValueCallback{ 
    public final int action;
    public final WebViewClient client;
    public JsResultCallback(WebViewClient client, int action) {
        this.action = action;
        this.client = client;
    }
	@Override
	public final void onReceiveValue(Object value) {
        switch (action) { 
        case 0: {
            PageClient siteClient = (PageClient) client;
            String result = (String) value; 
            // Script results arrive JSON-encoded, so a returned string abc comes in as "abc" with
            // its quotes, and the replace leaves abc. A script returning null or undefined comes
            // in as "null" and adds nothing.
            if (result != null && !result.equals("null")) {
                MainActivity activity = siteClient.activity;
                activity.overlaySubtitle = activity.overlaySubtitle + result.replace("\"", "");
            }
            break;
        }
        default: {
            PageClient siteClient = (PageClient) client;
            String result = (String) value; 
            if (result != null && !result.equals("null")) {
                MainActivity activity = siteClient.activity;
                activity.overlaySubtitle = activity.overlaySubtitle + result.replace("\"", "");
            }
            break;
        }
        }
	}      
}
