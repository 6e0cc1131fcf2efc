/*
 * Bundles several small UI actions on MainActivity into one Runnable and picks one by the mode
 * number given at construction. Most modes act directly on views, focus or toasts. Mode 8 instead
 * reads and parses the bundled playlist and hands the result back through runOnUiThread. On
 * success it posts a ChannelListUpdater, and on failure it posts another MainActivityTask whose
 * mode falls through to the error toast.
 */
package app.viewer;

import android.view.View;
import android.widget.Toast;

import com.my.cctvViewer.MainActivity;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainActivityTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Focuses the first row only when the list is non-empty, since getChildAt returns
                // null for an index with no child.
                if (activity.channelList.getChildCount() > 0) {
                    activity.channelList.getChildAt(0).requestFocus();
                }
                return;
            case 1:
                // Modes 1 and 2 both refocus the row at channelFocusIndex, and skip it when the
                // list has fewer rows than that index.
                if (activity.channelFocusIndex < activity.channelList.getChildCount()) {
                    activity.channelList.getChildAt(activity.channelFocusIndex).requestFocus();
                }
                return;
            case 2:
                if (activity.channelFocusIndex < activity.channelList.getChildCount()) {
                    activity.channelList.getChildAt(activity.channelFocusIndex).requestFocus();
                }
                return;
            case 3:
                // Jump to the channel number entered so far
                StringBuilder digits = activity.digitBuffer;
                // An empty buffer leaves everything untouched, including the number display.
                if (digits.length() > 0) {
                    int parseInt = Integer.parseInt(digits.toString());
                    // The entered number is one-based: with 20 channels, typing 12 sets index 11,
                    // then loads and saves that channel. Typing 0 matches neither branch, so it is
                    // simply discarded.
                    if (parseInt > 0 && parseInt <= activity.channels.size()) {
                        activity.currentChannelIndex = parseInt - 1;
                        activity.loadCurrentChannel();
                        activity.saveCurrentChannel();
                    } else if (parseInt > activity.channels.size()) {
                        Toast.makeText(activity, "超出频道范围 (最大: " + activity.channels.size() + ")", Toast.LENGTH_SHORT).show();
                    }
                    // The buffer is cleared and the view hidden whether or not the number was
                    // valid.
                    digits.setLength(0);
                    activity.numberInputView.setVisibility(View.INVISIBLE);
                }
                return;
            case 4:
                activity.exitPending = false;
                return;
            case 5:
                WebView webPageView = activity.vodWebView;
                // Taps the centre of the VOD page from its current size in pixels, so a 1920 by
                // 1080 view is tapped at 960, 540.
                MainActivity.simulateTap(webPageView, webPageView.getWidth() / 2.0f, activity.vodWebView.getHeight() / 2.0f);
                return;
            case 7:
                // Each toggle runs only when its flag shows that panel open, so closed panels stay
                // as they are.
                if (activity.drawerVisible) {
                    activity.toggleChannelDrawer();
                }
                if (activity.menuVisible) {
                    activity.toggleMenu();
                }
                return;
            case 8:
                // Load the bundled playlist and collect its groups
                final ArrayList<Channel> channels = new ArrayList<>();
                final ArrayList<String> groups = new ArrayList<>();
                try {
                    InputStream stream = activity.getAssets().open("default_playlist.json");
                    byte[] bytes = new byte[stream.available()];
                    stream.read(bytes);
                    stream.close();
                    JSONArray array = new JSONArray(new String(bytes, "UTF-8"));
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry is parsed inside its own try. An entry that lacks name, group
                        // or urls is logged and skipped while the rest still load.
                        try {
                            JSONObject item = array.getJSONObject(i);
                            String name = item.getString("name");
                            String group = item.getString("group");
                            JSONArray urlArray = item.getJSONArray("urls");
                            ArrayList<String> urls = new ArrayList<>();
                            for (int j = 0; j < urlArray.length(); j++) {
                                urls.add(urlArray.getString(j));
                            }
                            // Groups stay unique, in order of first appearance, so channels in
                            // groups A, B, A give the group list A, B.
                            if (!groups.contains(group)) {
                                groups.add(group);
                            }
                            channels.add(new Channel(name, group, urls));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // This branch builds only plain lists and touches no views, so the results are
                    // passed to the UI thread for display.
                    activity.runOnUiThread(new ChannelListUpdater(activity, channels, groups));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Mode 11 has no case of its own, so the posted task lands in the default
                    // branch and shows the error toast.
                    activity.runOnUiThread(new MainActivityTask(activity, 11));
                }
                return;
            case 9:
                activity.overlayText.setVisibility(View.GONE);
                return;
            case 10:
                Toast.makeText(activity, "网页解析超时，建议尝试切换线路", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(activity, "Error loading channels", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
