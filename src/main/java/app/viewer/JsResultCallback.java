package app.viewer;

import com.my.cctvViewer.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Appends script results to activity.scriptResult. client must be a SiteWebViewClient or the cast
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
            SiteWebViewClient siteClient = (SiteWebViewClient) client;
            String result = (String) value; 
            // Results arrive JSON-encoded, so a null result is the text "null" and is skipped.
            if (result != null && !result.equals("null")) {
                MainActivity activity = siteClient.activity;
                // Every double quote is removed, not just the outer pair. For example, "\"a\"b\""
                // becomes ab.
                activity.scriptResult = activity.scriptResult + result.replace("\"", "");
            }
            break;
        }
        default: {
            SiteWebViewClient siteClient = (SiteWebViewClient) client;
            String result = (String) value; 
            if (result != null && !result.equals("null")) {
                MainActivity activity = siteClient.activity;
                activity.scriptResult = activity.scriptResult + result.replace("\"", "");
            }
            break;
        }
        }
	}      
}
