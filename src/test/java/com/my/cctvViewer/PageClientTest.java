/*
 * Exercises PageClient and ConsoleLogClient, the clients MainActivity installs on its live
 * WebViews. It checks which scripts are injected when a page starts and finishes, how a finished
 * active page is revealed with its programme title, which requests are blocked, when an error
 * triggers a reload, and which console markers cause a toast or a tap. Tests either build a
 * PageClient for a given index or take the one already on webView0 or webView1, and they often
 * swap in a RecordingWebView to capture scripts, callbacks and touches.
 */
package com.my.cctvViewer;

import static com.my.cctvViewer.Harness.answering;
import static com.my.cctvViewer.Harness.later;
import static com.my.cctvViewer.Harness.settings;
import static com.my.cctvViewer.Harness.start;
import static com.my.cctvViewer.Harness.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.viewer.ConsoleLogClient;
import app.viewer.JsResultCallback;
import app.viewer.PageClient;

@RunWith(RobolectricTestRunner.class)
public class PageClientTest {
    /**
     * Three sample page URLs; scripts are chosen by which of these sites a URL belongs to, and
     * about:blank gets none.
     */
    private static final String CCTV = "https://tv.cctv.com/live/cctv1/";
    private static final String YSP = "https://www.yangshipin.cn/#/tv/home?pid=600001859";
    private static final String DOUYU = "https://www.douyu.com/9999";

    /**
     * Passes a null view, so the URL rules checked below must work without one.
     */
    private static WebResourceResponse request(PageClient client, String url) {
        return client.shouldInterceptRequest(null, answering(WebResourceRequest.class, "getUrl", Uri.parse(url)));
    }

    @Test
    public void eachSiteGetsItsScriptsWhenItsPageStartsAndFinishes() {
        MainActivity a = start();
        // Indexes 0 and 1 are both expected to inject the same per-site scripts.
        for (int site = 0; site <= 1; site++) {
            PageClient client = new PageClient(a, site);
            Harness.RecordingWebView view = new Harness.RecordingWebView(a);
            // Each start injects one script, in call order: index 0 for CCTV, 1 for YSP and 2 for
            // DOUYU.
            client.onPageStarted(view, CCTV, null);
            client.onPageStarted(view, YSP, null);
            client.onPageStarted(view, DOUYU, null);
            assertTrue(view.scripts.get(0).contains("_cctv_stealth_style"));
            assertTrue(view.scripts.get(1).contains("_ysp_optimized_style"));
            assertTrue(view.scripts.get(2).contains("FastLoading"));

            view.scripts.clear();
            view.callbacks.clear();
            // Finishing YSP injects its style again plus a programme-title query whose callback is
            // a JsResultCallback. The callbacks list lines up with scripts by index.
            client.onPageFinished(view, YSP);
            assertTrue(view.scripts.get(0).contains("_ysp_optimized_style"));
            assertTrue(view.scripts.get(1).contains("tvSelectJiemu"));
            assertTrue(view.callbacks.get(1) instanceof JsResultCallback);
            // DOUYU's finish adds two scripts after YSP's two, and the cleanup script is the
            // second of these, at index 3.
            client.onPageFinished(view, DOUYU);
            assertTrue(view.scripts.get(3).contains("DouyuClean"));
            // The sentinel "kept" shows that about:blank neither injects a script nor touches
            // overlaySubtitle.
            a.overlaySubtitle = "kept";
            int count = view.scripts.size();
            client.onPageFinished(view, "about:blank");
            assertEquals(count, view.scripts.size());
            assertEquals("kept", a.overlaySubtitle);
        }
    }

    @Test
    public void aSecondAfterTheActivePageFinishesItShowsWithItsProgramme() {
        // The loading overlay is enabled so that the moment of the reveal can be checked.
        settings().putBoolean("show_loading_overlay", true).commit();
        MainActivity a = start();
        Harness.RecordingWebView view = new Harness.RecordingWebView(a);
        // The recorder stands in as the hidden active webView1, with navigation locked.
        view.setVisibility(View.INVISIBLE);
        a.webView1 = view;
        a.navigationLocked = true;
        a.overlaySubtitle = "前一个节目";
        PageClient client = (PageClient) a.webView0.getWebViewClient();
        // Finishing clears the old subtitle at once. The title query's result arrives as a JSON
        // string with its quotes, and only the unquoted text is stored in overlaySubtitle.
        client.onPageFinished(view, YSP);
        assertEquals("", a.overlaySubtitle);
        view.callbacks.get(view.scripts.indexOf("document.getElementsByClassName(\"tvSelectJiemu\")[0].innerHTML")).onReceiveValue("\"新闻联播\"");
        assertEquals("新闻联播", a.overlaySubtitle);
        // The reveal is due exactly 1000 ms after the finish: at 999 ms the overlay still shows.
        // At 1000 ms it hides, the view appears, navigation unlocks and overlayText shows the
        // 1-based number, the title and the programme.
        later(999);
        assertEquals(View.VISIBLE, a.loadingOverlay.getVisibility());
        later(1);
        assertEquals(View.GONE, a.loadingOverlay.getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(false, a.navigationLocked);
        assertEquals("1 " + a.channels.get(0).title + "\n新闻联播", a.overlayText.getText().toString());
    }

    @Test
    public void inDualModeTheFinishedActiveViewReplacesTheOther() {
        settings().putBoolean("dual_webview", true).commit();
        MainActivity a = start();
        // With two views the first channel plays in webView1, so webView0 is the inactive one.
        assertEquals(1, a.activeWebIndex);
        a.navigationLocked = true;
        ((PageClient) a.webView0.getWebViewClient()).onPageFinished(a.webView0, CCTV);
        later(1000);
        assertEquals(true, a.navigationLocked);
        ((PageClient) a.webView1.getWebViewClient()).onPageFinished(a.webView1, CCTV);
        later(1000);
        assertEquals(false, a.navigationLocked);
        assertEquals(View.VISIBLE, a.webView1.getVisibility());
        assertEquals(View.GONE, a.webView0.getVisibility());
        assertEquals("about:blank", web(a.webView0).getLastLoadedUrl());
    }

    @Test
    public void requestsMeetTheRulesThenTheKeywordFilterThenTheNetwork() throws Exception {
        MainActivity a = start();
        PageClient client = (PageClient) a.webView0.getWebViewClient();
        // A rule match returns an empty body, while the ad image path gets a substitute of type
        // image/gif.
        assertEquals(-1, request(client, "https://www.google-analytics.com/collect?v=1").getData().read());
        assertEquals("image/gif", request(client, "https://img.example.com/ads/banner.png").getMimeType());
        assertEquals(-1, request(client, "https://www.douyu.com/api/stat/report").getData().read());
        assertEquals(-1, request(client, "https://hls.huya.com/gift/list").getData().read());
        // Null means the request is not intercepted, so the play API and the plain page go to the
        // network.
        assertNull(request(client, "https://www.douyu.com/lapi/live/getH5Play/9999"));
        assertNull(request(client, CCTV));
        // The webView1 client blocks the stat report but passes the gift list, so that keyword
        // match is expected only from webView0's client.
        PageClient second = (PageClient) a.webView1.getWebViewClient();
        assertEquals(-1, request(second, "https://www.douyu.com/api/stat/report").getData().read());
        assertNull(request(second, "https://hls.huya.com/gift/list"));
    }

    @Test
    public void anErrorOnTheActiveViewReloadsTheChannelFiveSecondsLater() {
        settings().putBoolean("dual_webview", true).commit();
        MainActivity a = start();
        // retryCount is static, so it is compared with its value at the start of the test rather
        // than with zero.
        int retries = MainActivity.retryCount;
        ((PageClient) a.webView0.getWebViewClient()).onReceivedError(a.webView0, -2, "net::ERR_NAME_NOT_RESOLVED", CCTV);
        later(6000);
        assertEquals(retries, MainActivity.retryCount);
        assertEquals(1, a.activeWebIndex);

        ((PageClient) a.webView1.getWebViewClient()).onReceivedError(a.webView1, -2, "net::ERR_NAME_NOT_RESOLVED", CCTV);
        later(4999);
        assertEquals(retries, MainActivity.retryCount);
        later(1);
        assertEquals(retries + 1, MainActivity.retryCount);
        assertEquals(0, a.activeWebIndex);
        assertEquals(a.channels.get(0).url, a.webView0.getUrl());
    }

    @Test
    public void consoleMarkersWarnOrTapTheActiveView() {
        MainActivity a = start();
        ConsoleLogClient client = (ConsoleLogClient) a.getActiveWebView().getWebChromeClient();
        // AF_TIMEOUT in a console message leads to a toast, which is checked after Harness.idle.
        client.onConsoleMessage(answering(ConsoleMessage.class, "message", "AF_TIMEOUT"));
        Harness.idle();
        assertEquals("网页解析超时，建议尝试切换线路", ShadowToast.getTextOfLatestToast());
        Harness.RecordingWebView view = new Harness.RecordingWebView(a);
        a.webView1 = view;
        // The marker also matches inside a longer message. AF_INTERACT taps the active view at
        // 480,270, and the active view is looked up when the message arrives, so the recorder set
        // afterwards still gets the tap.
        client.onConsoleMessage(answering(ConsoleMessage.class, "message", "page AF_INTERACT"));
        Harness.idle();
        assertEquals(MotionEvent.ACTION_DOWN, view.touches.get(0).getAction());
        assertEquals(480f, view.touches.get(0).getX(), 0f);
        assertEquals(270f, view.touches.get(0).getY(), 0f);
    }
}
