/*
 * Watches page console output for marker strings and turns them into work on the UI thread. A
 * message containing AF_TIMEOUT posts MainActivityTask code 10. A message containing AF_INTERACT
 * posts BackgroundTask code 4 for the active view, if there is one. Every message still goes to
 * the default handler.
 */
package app.viewer;

import com.my.cctvViewer.MainActivity;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.util.BackgroundTask;

public final class ConsoleLogClient extends WebChromeClient { 
    public final MainActivity activity;
    public ConsoleLogClient(MainActivity activity) {
        this.activity = activity;
    }   
     @Override 
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) { 
        if (consoleMessage.message() != null) { 
            // AF_TIMEOUT is checked first, so a message that contains both markers only triggers
            // the timeout task.
            if (consoleMessage.message().contains("AF_TIMEOUT")) { 
            	activity.runOnUiThread(new MainActivityTask(this.activity, 10));
            } else if (consoleMessage.message().contains("AF_INTERACT")) { 
                WebView uView =  activity.getActiveWebView(); 
                if (uView != null) { 
                	activity.runOnUiThread(new BackgroundTask(4, activity, uView));
                } 
            } 
        } 
         return super.onConsoleMessage(consoleMessage); 
     } 
}
