/*
 * Checks MainActivity's on-demand page mode under Robolectric: entering it from the group drawer's
 * last button, the warning shown for an old system WebView without X5, how keys reach the page,
 * how Back asks the page before going back to live TV, and how the page's PageClient serves poster
 * images. Each test starts a fresh activity through Harness.start and reaches the page through
 * enter. That helper relies on the drawer listing every channel group first, with the on-demand
 * button as the last entry.
 */
package com.my.cctvViewer;

import static com.my.cctvViewer.Harness.answering;
import static com.my.cctvViewer.Harness.key;
import static com.my.cctvViewer.Harness.start;
import static com.my.cctvViewer.Harness.waitFor;
import static com.my.cctvViewer.Harness.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebSettings;

import app.viewer.JsBridge;
import app.viewer.PageClient;

@RunWith(RobolectricTestRunner.class)
public class OnDemandTest {
    /**
     * The asset URL the vod WebView is expected to load when the page is entered.
     */
    private static final String PAGE = "file:///android_asset/vod/index.html";

    // Enter on the drawer's last button, 影视点播.
    private static void enter(MainActivity a) {
        // Centre opens the drawer on the playing channel, and Left moves focus to the group column
        // on the first group. One Down per channel group then walks past the last group onto the
        // extra button; with three groups that is three Downs (0→1→2→button).
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 0; i < a.channelGroups.size(); i++) key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("影视点播", Harness.focused(a.groupDrawer));
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * Reads a stream to its end and closes it, so response bodies and the raw drawable can be
     * compared byte for byte.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void theDrawersLastButtonLeavesLiveTvForThePage() {
        MainActivity a = start();
        enter(a);
        // uiMode 2 is the value expected while the page is shown; the Back test expects 1 again
        // once live TV returns.
        assertEquals(2, a.uiMode);
        // The live view is unloaded to about:blank, hidden and paused, so nothing keeps playing
        // behind the page.
        assertEquals("about:blank", a.webView1.getUrl());
        assertEquals(View.GONE, a.webView1.getVisibility());
        assertTrue(web(a.webView1).wasOnPauseCalled());
        assertEquals(View.GONE, a.groupScroll.getVisibility());
        assertEquals(false, a.drawerVisible);
        assertEquals(View.VISIBLE, a.vodContainer.getVisibility());
        assertEquals(PAGE, a.vodWebView.getUrl());
    }

    @Test
    public void anOldSystemWebViewWithoutX5GetsAWarningInstead() {
        // This user agent, with an old Chrome version and no X5 marker, makes entering show the
        // compatibility dialog. The activity stays in uiMode 1 and keeps the page container
        // hidden.
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 7.1.2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.136 Safari/537.36");
        MainActivity a = start();
        enter(a);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("播放兼容性提示", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle().toString());
        assertEquals(1, a.uiMode);
        assertEquals(View.GONE, a.vodContainer.getVisibility());
    }

    @Test
    public void inThePageKeysGoToItAndEnterOnItsPlayerTapsTheCentre() {
        MainActivity a = start();
        enter(a);
        // The bridge is taken from the real view before vodWebView is replaced, since the recorder
        // has no AndroidVOD interface. The recorder then captures the keys and touches the
        // activity forwards to the page.
        JsBridge bridge = (JsBridge) web(a.vodWebView).getJavascriptInterface("AndroidVOD");
        Harness.RecordingWebView view = new Harness.RecordingWebView(a);
        a.vodWebView = view;
        // On the page, Down and Enter go to the page as key events instead of changing channel, so
        // currentChannelIndex stays 0 and no touch is made.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_ENTER);
        assertEquals(KeyEvent.KEYCODE_DPAD_DOWN, view.keys.get(0).getKeyCode());
        assertEquals(KeyEvent.KEYCODE_ENTER, view.keys.get(1).getKeyCode());
        assertEquals(0, a.currentChannelIndex);
        assertTrue(view.touches.isEmpty());
        // Volume keys are still handled by the activity, so 5 becomes 6.
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Once the page reports the status "player" through the bridge, Enter becomes a touch at
        // 480,270 instead of a key event.
        bridge.setStatus("player");
        assertEquals("player", a.currentPage);
        key(a, KeyEvent.KEYCODE_ENTER);
        assertEquals(MotionEvent.ACTION_DOWN, view.touches.get(0).getAction());
        assertEquals(480f, view.touches.get(0).getX(), 0f);
        assertEquals(270f, view.touches.get(0).getY(), 0f);
    }

    @Test
    public void backAsksThePageAndReturnsToLiveTvOnFalseOrNull() {
        // Runs once with the script answer "false" and once with null, and both must lead back to
        // live TV.
        for (String answer : new String[]{"false", null}) {
            MainActivity a = start();
            enter(a);
            // Back evaluates window.handleBack(), and an answer of "true" means the page handled
            // it itself, so the mode and the container stay as they were.
            key(a, KeyEvent.KEYCODE_BACK);
            assertEquals("window.handleBack()", web(a.vodWebView).getLastEvaluatedJavascript());
            web(a.vodWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
            assertEquals(2, a.uiMode);
            assertEquals(View.VISIBLE, a.vodContainer.getVisibility());

            // A false or null answer leaves the page: uiMode 1 and page "home", the container
            // hidden and unloaded, and the live view shown again with channel 0 and a toast.
            key(a, KeyEvent.KEYCODE_BACK);
            web(a.vodWebView).getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
            assertEquals(1, a.uiMode);
            assertEquals("home", a.currentPage);
            assertEquals(View.GONE, a.vodContainer.getVisibility());
            assertEquals("about:blank", a.vodWebView.getUrl());
            assertEquals(View.VISIBLE, a.webView1.getVisibility());
            assertEquals(a.channels.get(0).url, a.getActiveWebView().getUrl());
            assertEquals("返回直播模式", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void postersComeFromTheDrawableOrTheImageCache() throws Exception {
        MainActivity a = start();
        PageClient client = (PageClient) a.vodWebView.getWebViewClient();
        // The placeholder asset URL is answered with the bytes of R.drawable.movie as image/png.
        WebResourceResponse placeholder = client.shouldInterceptRequest(a.vodWebView,
                answering(WebResourceRequest.class, "getUrl", Uri.parse("file:///android_asset/vod/movie_placeholder.png")));
        assertEquals("image/png", placeholder.getMimeType());
        assertArrayEquals(read(a.getResources().openRawResource(R.drawable.movie)), read(placeholder.getData()));

        byte[] poster = {1, 2, 3, 4, 5};
        // A local server on port 0, which takes any free port, serves five known bytes as a JPEG,
        // so the first request must reach the network.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/poster.jpg", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, poster.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(poster);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/poster.jpg";
        WebResourceRequest request = answering(WebResourceRequest.class, "getUrl", Uri.parse(url));
        // The server stops right after the first fetch, so the repeat request below can only be
        // answered from the cache.
        try {
            assertArrayEquals(poster, read(client.shouldInterceptRequest(a.vodWebView, request).getData()));
        } finally {
            server.stop(0);
        }
        // Cached files are stored under cacheDir/vod_images, named by MainActivity.md5Hex of the
        // URL. The test waits until the file holds all five bytes because the file may not be
        // complete when the first response returns.
        File cached = new File(new File(a.getCacheDir(), "vod_images"), MainActivity.md5Hex(a, url));
        waitFor(() -> cached.length() == poster.length);
        // With the server down, the repeat request still yields the same bytes and the image/jpeg
        // type.
        WebResourceResponse again = client.shouldInterceptRequest(a.vodWebView, request);
        assertEquals("image/jpeg", again.getMimeType());
        assertArrayEquals(poster, read(again.getData()));
    }
}
