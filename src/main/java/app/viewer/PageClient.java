/*
 * Routes every request, page start, page finish and load error of a video WebView through a branch
 * chosen by siteIndex. Indexes 0 and 1 share most behaviour, and any other index takes a default
 * path. Requests are answered from SiteRules stubs or local copies, or replaced by empty bodies
 * when they match keyword lists; on the default path they are served from an on-disk image cache
 * filled by a direct HTTP fetch. Page starts and finishes inject JavaScript that restyles the page
 * around its video element and keeps polling to start playback and click fullscreen controls. Page
 * finishes also clear activity.overlaySubtitle, read the programme markup back through
 * JsResultCallback and schedule a BackgroundTask after one second, while load errors on the active
 * view schedule a DeferredAction after five seconds.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.rules.SiteRules;
import app.util.BackgroundTask;
import app.util.DeferredAction;
import com.my.cctvViewer.MainActivity;
import com.my.cctvViewer.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * WebViewClient for the video WebViews: injects page clean-up scripts,
 * blocks tracking requests and caches poster images.
 */
public final class PageClient extends WebViewClient {

    /**
     * Chooses the branch in every callback. 0 and 1 get rule-based blocking, script injection and
     * delayed tasks, while any other value gets only the image cache and the narrower blocking
     * list. It also decides which index is passed to JsResultCallback and which task codes are
     * scheduled, and it cannot change after construction because it is final.
     */
    public final int siteIndex;

    /**
     * The callbacks use this for resources, the cache directory, overlaySubtitle and getActiveWebView.
     */
    public final MainActivity activity;

    /**
     * Stores the activity and index only. No work happens until the WebView starts calling back
     * into this client.
     */
    public PageClient(MainActivity activity, int siteIndex) {
        this.siteIndex = siteIndex;
        this.activity = activity;
    }

    /**
     * Returns a replacement response to short-circuit the network, or defers to the base client so
     * the WebView loads the request normally. Checks run in a fixed order, and the first one that
     * produces a response wins.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Each case is a separate copy of the URL checks, so a change to the blocking rules for
        // index 0 has to be repeated for index 1 to keep them in step.
        switch (siteIndex) {
            case 0: {
                // Order matters here: SiteRules.stubResponse is consulted before
                // SiteRules.localResponse, so a URL both could answer gets the stub. Only when
                // both return null do the host and keyword tests run.
                String url = webResourceRequest.getUrl().toString();
                WebResourceResponse stub = SiteRules.stubResponse(url);
                if (stub != null) return stub;
                // Reached only when no stub applies, and a non-null result from
                // SiteRules.localResponse is returned unchanged.
                WebResourceResponse local = SiteRules.localResponse(url);
                if (local != null) return local;
                // The host test is case-sensitive on the raw URL, while the keyword tests below
                // use the lower-cased copy. For example, a URL on one of the two listed hosts with
                // the path /api/Stats/v1 lower-cases to contain "stat" and is answered with an
                // empty body.
                if (url.contains("douyu.com") || url.contains("huya.com")) {
                    String loU = url.toLowerCase();
                    // These are plain substring tests anywhere in the URL, query string included,
                    // so a short keyword such as "ad" or "log" also matches inside longer words.
                    if (loU.contains("google") || loU.contains("report") || loU.contains("stat") || loU.contains("log") || loU.contains("ad") || loU.contains("beacon") || loU.contains("apm") || loU.contains("monitor") || loU.contains("logger") || loU.contains("point") || loU.contains("trace") || loU.contains("click") || loU.contains("danmaku") || loU.contains("gift") || loU.contains("bullet")) {
                        // An empty text/plain body answers the request as if it had succeeded, so
                        // the page receives a response with no content rather than a network
                        // failure.
                        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
                    }
                }
                // Requests that no rule matched fall through to the base client and load normally.
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }
            // Same chain as index 0, except that keyword blocking applies to only one of the two
            // hosts. Requests to the other host pass through once the SiteRules checks decline
            // them.
            case 1: {
                String url = webResourceRequest.getUrl().toString();
                WebResourceResponse stub = SiteRules.stubResponse(url);
                if (stub != null) return stub;
                WebResourceResponse local = SiteRules.localResponse(url);
                if (local != null) return local;
                if (url.contains("douyu.com")) {
                    String loU = url.toLowerCase();
                    if (loU.contains("google") || loU.contains("report") || loU.contains("stat") || loU.contains("log") || loU.contains("ad") || loU.contains("beacon") || loU.contains("apm") || loU.contains("monitor") || loU.contains("logger") || loU.contains("point") || loU.contains("trace") || loU.contains("click") || loU.contains("danmaku") || loU.contains("gift") || loU.contains("bullet")) {
                        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
                    }
                }
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }
            // The default branch skips SiteRules entirely and uses a six-entry keyword list,
            // narrower than the fifteen-entry list above; for instance it tests "logs" rather than
            // "log" and has no "ad".
            default: {
                String url = webResourceRequest.getUrl().toString();
                // Lower-cased once here because both the keyword list and the image tests below
                // read it.
                String lowerUrl = url.toLowerCase();
                if (url.contains("douyu.com")) {
                    // Blocking runs before the placeholder and image checks, so a blocked URL that
                    // looks like an image is never fetched or cached.
                    if (lowerUrl.contains("googletagmanager") || lowerUrl.contains("report") || lowerUrl.contains("stat") || lowerUrl.contains("logs") || lowerUrl.contains("beacon") || lowerUrl.contains("apm")) {
                        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
                    }
                }
                // Any URL ending in movie_placeholder.png, whatever its host, is served from the
                // bundled R.drawable.movie resource. If opening it throws, the trace is printed
                // and the request carries on into the image checks below, where it qualifies as a
                // .png.
                if (url.endsWith("movie_placeholder.png")) {
                    try {
                        return new WebResourceResponse("image/png", "UTF-8", activity.getResources().openRawResource(R.drawable.movie));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Image detection is by substring, not by true file extension, so ".jpg" inside a
                // query parameter also qualifies. Every exception inside this block is printed and
                // swallowed, and control then falls back to the base client.
                if (lowerUrl.contains(".jpg") || lowerUrl.contains(".png") || lowerUrl.contains(".webp") || lowerUrl.contains(".jpeg")) {
                    HttpURLConnection conn = null;
                    try {
                        // The cache file name is the string MainActivity.md5Hex derives from the
                        // full URL, query included, so the same image requested with a different
                        // query string is cached separately.
                        String cacheKey = MainActivity.md5Hex(activity, url);
                        // Images live in the vod_images folder under the app cache directory,
                        // which the system may clear, so an earlier download is not guaranteed to
                        // still be there. The folder is created lazily on the first image request,
                        // and the result of mkdirs is not checked.
                        File cacheDir = new File(activity.getCacheDir(), "vod_images");
                        if (!cacheDir.exists()) cacheDir.mkdirs();
                        File cacheFile = new File(cacheDir, cacheKey);
                        // A hit is served straight from disk with no network round trip, so this
                        // code never refreshes a cached image.
                        if (cacheFile.exists()) {
                            // The MIME type is guessed from the URL because no headers are stored
                            // with the file. .png is tested first, then .webp, otherwise JPEG is
                            // assumed. For example, /p/a.webp?fmt=.png yields image/png, and
                            // /p/a.jpeg yields image/jpeg.
                            String mime = lowerUrl.contains(".png") ? "image/png" : (lowerUrl.contains(".webp") ? "image/webp" : "image/jpeg");
                            return new WebResourceResponse(mime, "UTF-8", new FileInputStream(cacheFile));
                        }
                        // On a cache miss the image is fetched directly on the thread that called
                        // shouldInterceptRequest, bypassing the WebView's own loader. The timeouts
                        // below therefore bound how long that thread can block: about 8 s to
                        // connect and 10 s per read.
                        URL urlObj = new URL(url);
                        // The cast needs an http or https URL. Any other scheme raises
                        // ClassCastException, which the catch below turns into a fall-through to
                        // the base client.
                        conn = (HttpURLConnection) urlObj.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(8000);
                        conn.setReadTimeout(10000);
                        // The Referer is a fixed value decoded from a Base64 constant on each
                        // request, and the User-Agent is a fixed desktop string. Both replace
                        // whatever the page itself would have sent.
                        conn.setRequestProperty("Referer", new String(Base64.decode("aHR0cHM6Ly93d3cubHppYXBpLmNvbS8=", Base64.DEFAULT)));
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows 10; Win64; x64) AppleWebKit/537.36");
                        // Only status 200 is served and cached, after any redirects
                        // HttpURLConnection follows on its own. Other statuses skip this block,
                        // and the base client then requests the image again itself.
                        if (conn.getResponseCode() == 200) {
                            // The Content-Type header is passed through unchanged as the MIME
                            // type; it may be null or carry parameters such as a charset.
                            String mime = conn.getContentType();
                            InputStream in = conn.getInputStream();
                            // The whole body is read into memory in 4 KB chunks before responding,
                            // so one byte array can feed both the response and the cache write.
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[4096];
                            int read;
                            while ((read = in.read(buffer)) != -1) bos.write(buffer, 0, read);
                            // The same array goes to the cache writer thread and to the response
                            // stream. The response therefore does not depend on whether the disk
                            // write finishes.
                            byte[] data = bos.toByteArray();
                            // Write the downloaded image to the disk cache off the calling thread
                            new Thread(new BackgroundTask(7, cacheFile, data)).start();
                            // The response wraps the in-memory copy, so it stays readable after
                            // disconnect runs in the finally block.
                            return new WebResourceResponse(mime, "UTF-8", new ByteArrayInputStream(data));
                        }
                    } catch (Exception e) {
                        // Any failure, such as a timeout, a malformed URL or an I/O error, is only
                        // logged. Control continues to the base client, so the image can still
                        // load the normal way.
                        e.printStackTrace();
                    } finally {
                        // A served body is already buffered, so the connection is released on every path.
                        if (conn != null) conn.disconnect();
                    }
                }
                // Reached for non-image URLs, failed fetches and non-200 responses.
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }
        }
    }

    /**
     * Queues a script as soon as a page begins loading, before the base client is told, so the
     * page is restyled as early as possible. Indexes 0 and 1 choose the script; any other index
     * injects nothing.
     */
    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // CCTV pages get the stealth script, YSP pages the playback script, all others the resource-trimming loop
        String js = "(function() {\n    /* 1. 轻量化 CSS：强制视频标签全屏并隐藏干扰层 */\n    var styleId = '_ysp_optimized_style';\n    if (!document.getElementById(styleId)) {\n        var s = document.createElement('style');\n        s.id = styleId;\n        s.innerHTML = 'html, body { background: #000 !important; overflow: hidden !important; margin: 0; padding: 0; } ' +\n                      '.mask, .dialog, .open-app-guide, .cntv_header, .cntv_footer { display: none !important; } ' +\n                      'video { position: fixed !important; top: 0 !important; left: 0 !important; ' +\n                      'width: 100% !important; height: 100% !important; z-index: 2147483647 !important; ' +\n                      'object-fit: fill !important; background: #000 !important; }';\n        (document.head || document.documentElement).appendChild(s);\n    }\n    \n    /* 2. 主动播放与纠偏逻辑 */\n    function AutoControl() {\n        var v = document.querySelector('video');\n        if (v) {\n            if (v.paused) try { v.play(); } catch(e) {}\n            v.muted = false; v.volume = 1;\n            try {\n                var voiceBtn = document.querySelector('.voice.on');\n                if (voiceBtn && voiceBtn.style.display === 'none') { voiceBtn.click(); }\n                var playBtn = document.querySelector('.play.play1');\n                if (playBtn) { playBtn.click(); }\n                var fsBtn = document.querySelector('.ysp-player-full-screen-icon') || \n                            document.querySelector('.videoFull') || \n                            document.querySelector('.webfullscreen');\n                if (fsBtn && !window._yspFsDone) { fsBtn.click(); window._yspFsDone = true; }\n            } catch(e) {}\n        }\n        setTimeout(AutoControl, 1000);\n    }\n    if (!window._yspInited) {\n        AutoControl();\n        window._yspInited = true;\n    }\n})();";
        // For indexes 0 and 1, a URL accepted by SiteRules.isCctvUrl gets the stealth script even
        // if isYspUrl would also accept it, because that test comes first. A YSP URL keeps the
        // default assigned above, and every other URL gets the FastLoading loop.
        switch (siteIndex) {
            // Indexes 0 and 1 differ here only in the FastLoading back-off; the stealth and YSP
            // scripts are the same text in both.
            case 0: {
                if (SiteRules.isCctvUrl(url)) {
                    // The stealth script hides every child of body except the player containers
                    // and the video, and pins the video over the whole viewport. It polls every 16
                    // ms until a fullscreen control exists, clicks it once, then hides header and
                    // footer blocks every second. Its style element is guarded by its id, but the
                    // poll and the one-second interval are not, so each evaluation starts new
                    // timers.
                    js = "(function() {\n    /* 1. 强力视觉屏蔽：立即隐藏 body 内所有内容，直到视频被定位 */\n    var styleId = '_cctv_stealth_style';\n    if (!document.getElementById(styleId)) {\n        var s = document.createElement('style');\n        s.id = styleId;\n        s.innerHTML = 'html, body { background: #000 !important; margin: 0 !important; padding: 0 !important; overflow: hidden !important; width: 100% !important; height: 100% !important; } ' +\n                      'body > * { visibility: hidden !important; } ' +\n                      '#p-root, #p-root *, .video_left, .video_left *, video { visibility: visible !important; } ' +\n                      'video { position: fixed !important; top: 0 !important; left: 0 !important; right: 0 !important; bottom: 0 !important; ' +\n                      'width: 100% !important; height: 100% !important; z-index: 2147483647 !important; ' +\n                      'object-fit: fill !important; background: #000 !important; visibility: visible !important; margin: 0 !important; padding: 0 !important; }';\n        (document.head || document.documentElement).appendChild(s);\n    }\n    \n    /* 2. 自动全屏逻辑：高频寻找并点击全屏按钮 (16ms 极速轮询) */\n    function AutoFullscreen() {\n        var btn = document.querySelector('#player_pagefullscreen_yes_player') || \n                  document.querySelector('.videoFull') ||\n                  document.querySelector('.player_webfullscreen') ||\n                  document.querySelector('.player_fullscreen');\n        if (btn) {\n            btn.click();\n            var v = document.querySelector('video');\n            if (v) {\n                v.volume = 1; \n                if (v.paused) v.play(); \n                v.muted = false;\n            }\n        } else {\n            setTimeout(AutoFullscreen, 16);\n        }\n    }\n    \n    /* 3. 深度清理：彻底移除干扰容器，防止它们在 visibility 切换间隙闪现 */\n    function cleanJunk() {\n        var junk = ['.cntv_header', '.cntv_footer', '.newtopbz', '.newtopbzTV', '.column_wrapper', '.nav', '.footer'];\n        for(var i=0; i<junk.length; i++) {\n            var els = document.querySelectorAll(junk[i]);\n            for(var j=0; j<els.length; j++) els[j].style.setProperty('display', 'none', 'important');\n        }\n    }\n    \n    AutoFullscreen();\n    cleanJunk();\n    setInterval(cleanJunk, 1000);\n\n    /* 4. 解决安卓 4.x 可能出现的白屏/文字溢出 */\n    if (document.body) document.body.style.backgroundColor = '#000';\n})();";
                } else if (!SiteRules.isYspUrl(url)) {
                    // Index 0 variant of FastLoading. It backs off to a 10 s check only while a
                    // fullscreen control exists and the first video is playing; otherwise it
                    // reruns every 50 ms. Each run blanks img sources that lack "logo", clears
                    // script sources containing any listed keyword, and hides and empties elements
                    // carrying the listed class names or ids.
                    js = "    (function FastLoading() {\n        const h = window.location.href;\n            // 如果已经在全屏状态且视频在播放，极大幅度降低检查频率\n            if ((document.querySelector('#player_pagefullscreen_yes_player') || document.querySelector('.videoFull')) &&\n                document.querySelector('video') && !document.querySelector('video').paused) {\n                setTimeout(FastLoading, 10000);\n                return;\n            }\n\n        // 阻止非必要资源加载\n        Array.from(document.getElementsByTagName('img')).forEach(img => {\n            if(img.src && img.src.indexOf('logo') === -1) img.src = '';\n        });\n        const scriptKeywords = ['login', 'index', 'daohang', 'grey', 'jquery', 'stat', 'report', 'ad', 'monitor', 'logger'];\n        Array.from(document.getElementsByTagName('script')).forEach(script => {\n            if (scriptKeywords.some(k => script.src.toLowerCase().includes(k))) script.src = '';\n        });\n\n        // 移除显眼的干扰容器\n        const classNames = ['newmap', 'newtopbz', 'newtopbzTV', 'column_wrapper', 'bottom_nav', 'open-app', 'PlayerToolbar', 'GiftEffect', 'danmu', 'Danmaku', 'room-ad', 'live-room-normal-ad'];\n        classNames.forEach(cn => {\n            Array.from(document.getElementsByClassName(cn)).forEach(div => {\n                div.style.setProperty('display', 'none', 'important');\n                if(div.innerHTML.length > 50) div.innerHTML = '';\n            });\n            const el = document.querySelector('.' + cn) || document.getElementById(cn);\n            if(el) { el.style.setProperty('display', 'none', 'important'); el.innerHTML = ''; }\n        });\n\n        // 如果是斗鱼模式\n        if(h.indexOf('douyu.com') > -1 || h.indexOf('clean_mode=true') > -1) {\n            if (!window._fastCssInjected) {\n                const s = document.createElement('style');\n                s.innerHTML = 'html,body{background:#000!important;} .open-app, .bottom_nav, .top_nav, .cntv_header, .cntv_footer, .room-Footer, .layout-Bottom, .recom-v, .W-Sidebar, .DanmuControl, .Barrage-main { display:none!important; }';\n                document.head.appendChild(s);\n                window._fastCssInjected = true;\n            }\n            if(document.body) document.body.style.background='#000';\n        }\n\n        setTimeout(FastLoading, 50);\n    })();\n";
                }
                // The callback is null because the script's result is not needed. The script's own
                // timers keep running in the page after this call returns.
                webView.evaluateJavascript(js, null);
                // The base client is called after the script is queued, and the return keeps the
                // super call at the end of the method from running a second time.
                super.onPageStarted(webView, url, favicon);
                return;
            }
            case 1: {
                if (SiteRules.isCctvUrl(url)) {
                    js = "(function() {\n    /* 1. 强力视觉屏蔽：立即隐藏 body 内所有内容，直到视频被定位 */\n    var styleId = '_cctv_stealth_style';\n    if (!document.getElementById(styleId)) {\n        var s = document.createElement('style');\n        s.id = styleId;\n        s.innerHTML = 'html, body { background: #000 !important; margin: 0 !important; padding: 0 !important; overflow: hidden !important; width: 100% !important; height: 100% !important; } ' +\n                      'body > * { visibility: hidden !important; } ' +\n                      '#p-root, #p-root *, .video_left, .video_left *, video { visibility: visible !important; } ' +\n                      'video { position: fixed !important; top: 0 !important; left: 0 !important; right: 0 !important; bottom: 0 !important; ' +\n                      'width: 100% !important; height: 100% !important; z-index: 2147483647 !important; ' +\n                      'object-fit: fill !important; background: #000 !important; visibility: visible !important; margin: 0 !important; padding: 0 !important; }';\n        (document.head || document.documentElement).appendChild(s);\n    }\n    \n    /* 2. 自动全屏逻辑：高频寻找并点击全屏按钮 (16ms 极速轮询) */\n    function AutoFullscreen() {\n        var btn = document.querySelector('#player_pagefullscreen_yes_player') || \n                  document.querySelector('.videoFull') ||\n                  document.querySelector('.player_webfullscreen') ||\n                  document.querySelector('.player_fullscreen');\n        if (btn) {\n            btn.click();\n            var v = document.querySelector('video');\n            if (v) {\n                v.volume = 1; \n                if (v.paused) v.play(); \n                v.muted = false;\n            }\n        } else {\n            setTimeout(AutoFullscreen, 16);\n        }\n    }\n    \n    /* 3. 深度清理：彻底移除干扰容器，防止它们在 visibility 切换间隙闪现 */\n    function cleanJunk() {\n        var junk = ['.cntv_header', '.cntv_footer', '.newtopbz', '.newtopbzTV', '.column_wrapper', '.nav', '.footer'];\n        for(var i=0; i<junk.length; i++) {\n            var els = document.querySelectorAll(junk[i]);\n            for(var j=0; j<els.length; j++) els[j].style.setProperty('display', 'none', 'important');\n        }\n    }\n    \n    AutoFullscreen();\n    cleanJunk();\n    setInterval(cleanJunk, 1000);\n\n    /* 4. 解决安卓 4.x 可能出现的白屏/文字溢出 */\n    if (document.body) document.body.style.backgroundColor = '#000';\n})();";
                } else if (!SiteRules.isYspUrl(url)) {
                    // Index 1 variant, differing only in the back-off. The mere presence of a
                    // fullscreen control, playing or not, slows the loop to every 2 s; otherwise
                    // it reruns every 50 ms like the index 0 version.
                    js = "    (function FastLoading() {\n        const h = window.location.href;\n        // 如果已经在全屏状态，降低检查频率\n        if (document.querySelector('#player_pagefullscreen_yes_player') || document.querySelector('.videoFull')) {\n            setTimeout(FastLoading, 2000);\n            return;\n        }\n\n        // 阻止非必要资源加载\n        Array.from(document.getElementsByTagName('img')).forEach(img => {\n            if(img.src && img.src.indexOf('logo') === -1) img.src = '';\n        });\n        const scriptKeywords = ['login', 'index', 'daohang', 'grey', 'jquery', 'stat', 'report', 'ad', 'monitor', 'logger'];\n        Array.from(document.getElementsByTagName('script')).forEach(script => {\n            if (scriptKeywords.some(k => script.src.toLowerCase().includes(k))) script.src = '';\n        });\n\n        // 移除显眼的干扰容器\n        const classNames = ['newmap', 'newtopbz', 'newtopbzTV', 'column_wrapper', 'bottom_nav', 'open-app', 'PlayerToolbar', 'GiftEffect', 'danmu', 'Danmaku', 'room-ad', 'live-room-normal-ad'];\n        classNames.forEach(cn => {\n            Array.from(document.getElementsByClassName(cn)).forEach(div => {\n                div.style.setProperty('display', 'none', 'important');\n                if(div.innerHTML.length > 50) div.innerHTML = '';\n            });\n            const el = document.querySelector('.' + cn) || document.getElementById(cn);\n            if(el) { el.style.setProperty('display', 'none', 'important'); el.innerHTML = ''; }\n        });\n\n        // 如果是斗鱼模式\n        if(h.indexOf('douyu.com') > -1 || h.indexOf('clean_mode=true') > -1) {\n            if (!window._fastCssInjected) {\n                const s = document.createElement('style');\n                s.innerHTML = 'html,body{background:#000!important;} .open-app, .bottom_nav, .top_nav, .cntv_header, .cntv_footer, .room-Footer, .layout-Bottom, .recom-v, .W-Sidebar, .DanmuControl, .Barrage-main { display:none!important; }';\n                document.head.appendChild(s);\n                window._fastCssInjected = true;\n            }\n            if(document.body) document.body.style.background='#000';\n        }\n\n        setTimeout(FastLoading, 50);\n    })();\n";
                }
                webView.evaluateJavascript(js, null);
                super.onPageStarted(webView, url, favicon);
                return;
            }
        }
        // Indexes other than 0 and 1 reach here and get only the base client's handling.
        super.onPageStarted(webView, url, favicon);
    }

    /**
     * Re-applies page scripts once a load completes and schedules follow-up work. Indexes 0 and 1
     * return without calling the base client; only other indexes reach super.onPageFinished at the
     * end.
     */
    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (siteIndex) {
            case 0: {
                // A finish on about:blank does nothing and leaves overlaySubtitle untouched. Every
                // other finished page clears overlaySubtitle to "".
                if (url == null || !url.equals("about:blank")) {
                    activity.overlaySubtitle = "";
                    // The stealth script runs here in addition to page start. Its style is added
                    // only once thanks to the id check, but a second 16 ms fullscreen poll and a
                    // second cleanJunk interval are started in the same document.
                    if (SiteRules.isCctvUrl(url)) {
                        String js = "(function() {\n" +
                                    "    /* 1. 强力视觉屏蔽：立即隐藏 body 内所有内容，直到视频被定位 */\n" +
                                    "    var styleId = '_cctv_stealth_style';\n" +
                                    "    if (!document.getElementById(styleId)) {\n" +
                                    "        var s = document.createElement('style');\n" +
                                    "        s.id = styleId;\n" +
                                    "        s.innerHTML = 'html, body { background: #000 !important; margin: 0 !important; padding: 0 !important; overflow: hidden !important; width: 100% !important; height: 100% !important; } ' +\n" +
                                    "                      'body > * { visibility: hidden !important; } ' +\n" +
                                    "                      '#p-root, #p-root *, .video_left, .video_left *, video { visibility: visible !important; } ' +\n" +
                                    "                      'video { position: fixed !important; top: 0 !important; left: 0 !important; right: 0 !important; bottom: 0 !important; ' +\n" +
                                    "                      'width: 100% !important; height: 100% !important; z-index: 2147483647 !important; ' +\n" +
                                    "                      'object-fit: fill !important; background: #000 !important; visibility: visible !important; margin: 0 !important; padding: 0 !important; }';\n" +
                                    "        (document.head || document.documentElement).appendChild(s);\n" +
                                    "    }\n" +
                                    "    \n" +
                                    "    /* 2. 自动全屏逻辑：高频寻找并点击全屏按钮 (16ms 极速轮询) */\n" +
                                    "    function AutoFullscreen() {\n" +
                                    "        var btn = document.querySelector('#player_pagefullscreen_yes_player') || \n" +
                                    "                  document.querySelector('.videoFull') ||\n" +
                                    "                  document.querySelector('.player_webfullscreen') ||\n" +
                                    "                  document.querySelector('.player_fullscreen');\n" +
                                    "        if (btn) {\n" +
                                    "            btn.click();\n" +
                                    "            var v = document.querySelector('video');\n" +
                                    "            if (v) {\n" +
                                    "                v.volume = 1; \n" +
                                    "                if (v.paused) v.play(); \n" +
                                    "                v.muted = false;\n" +
                                    "            }\n" +
                                    "        } else {\n" +
                                    "            setTimeout(AutoFullscreen, 16);\n" +
                                    "        }\n" +
                                    "    }\n" +
                                    "    \n" +
                                    "    /* 3. 深度清理：彻底移除干扰容器，防止它们在 visibility 切换间隙闪现 */\n" +
                                    "    function cleanJunk() {\n" +
                                    "        var junk = ['.cntv_header', '.cntv_footer', '.newtopbz', '.newtopbzTV', '.column_wrapper', '.nav', '.footer'];\n" +
                                    "        for(var i=0; i<junk.length; i++) {\n" +
                                    "            var els = document.querySelectorAll(junk[i]);\n" +
                                    "            for(var j=0; j<els.length; j++) els[j].style.setProperty('display', 'none', 'important');\n" +
                                    "        }\n" +
                                    "    }\n" +
                                    "    \n" +
                                    "    AutoFullscreen();\n" +
                                    "    cleanJunk();\n" +
                                    "    setInterval(cleanJunk, 1000);\n\n" +
                                    "    /* 4. 解决安卓 4.x 可能出现的白屏/文字溢出 */\n" +
                                    "    if (document.body) document.body.style.backgroundColor = '#000';\n" +
                                    "})();";
                        webView.evaluateJavascript(js, null);
                    }
                    if (SiteRules.isYspUrl(url)) {
                        // The re-injected YSP script is guarded by window._yspInited, so if the
                        // page-start copy already ran in this document, only the style check runs
                        // and no second one-second AutoControl loop begins. Once a video exists,
                        // that loop plays it if paused, unmutes it at full volume and clicks the
                        // listed play control and the voice control when hidden. It clicks a
                        // fullscreen control only once per window, through _yspFsDone.
                        webView.evaluateJavascript("(function() {\n    /* 1. 轻量化 CSS：强制视频标签全屏并隐藏干扰层 */\n    var styleId = '_ysp_optimized_style';\n    if (!document.getElementById(styleId)) {\n        var s = document.createElement('style');\n        s.id = styleId;\n        s.innerHTML = 'html, body { background: #000 !important; overflow: hidden !important; margin: 0; padding: 0; } ' +\n                      '.mask, .dialog, .open-app-guide, .cntv_header, .cntv_footer { display: none !important; } ' +\n                      'video { position: fixed !important; top: 0 !important; left: 0 !important; ' +\n                      'width: 100% !important; height: 100% !important; z-index: 2147483647 !important; ' +\n                      'object-fit: fill !important; background: #000 !important; }';\n        (document.head || document.documentElement).appendChild(s);\n    }\n    \n    /* 2. 主动播放与纠偏逻辑 */\n    function AutoControl() {\n        var v = document.querySelector('video');\n        if (v) {\n            if (v.paused) try { v.play(); } catch(e) {}\n            v.muted = false; v.volume = 1;\n            try {\n                var voiceBtn = document.querySelector('.voice.on');\n                if (voiceBtn && voiceBtn.style.display === 'none') { voiceBtn.click(); }\n                var playBtn = document.querySelector('.play.play1');\n                if (playBtn) { playBtn.click(); }\n                var fsBtn = document.querySelector('.ysp-player-full-screen-icon') || \n                            document.querySelector('.videoFull') || \n                            document.querySelector('.webfullscreen');\n                if (fsBtn && !window._yspFsDone) { fsBtn.click(); window._yspFsDone = true; }\n            } catch(e) {}\n        }\n        setTimeout(AutoControl, 1000);\n    }\n    if (!window._yspInited) {\n        AutoControl();\n        window._yspInited = true;\n    }\n})();", null);
                        // Reads the HTML of the first element with class tvSelectJiemu and hands
                        // the result to JsResultCallback with index 0. The result arrives
                        // asynchronously, after this method has returned. If no such element
                        // exists, the expression throws in the page instead of producing markup.
                        webView.evaluateJavascript("document.getElementsByClassName(\"tvSelectJiemu\")[0].innerHTML", new JsResultCallback(this, 0));
                    }
                    // A case-sensitive host substring test on the finished URL. The injected
                    // DouyuClean script adds its style once per window through
                    // _douyuStyleInjected, then polls every 500 ms with no retry limit until a
                    // video exists, which it plays unmuted at full volume.
                    if (url.contains("douyu.com")) {
                        webView.evaluateJavascript("(function DouyuClean() {if (!window._douyuStyleInjected) {var s = document.createElement('style');s.innerHTML = 'div[class*=\"GoHome-module\"], div[class*=\"QuickAction-module\"], div[class*=\"AnchorInfo-module\"], div[class*=\"LiveRoom-module__layout-quick-action\"], div[class*=\"WatchAppPop-module\"], div[class*=\"AnchorPop-module\"], div[class*=\"LiveRoom-module__layout-interactive-part\"], div[id=\"__selector\"], iframe[src*=\"google\"], .Common-modal-container, #js-app-loading { display: none !important; } video { position: fixed !important; top: 0 !important; left: 0 !important; width: 100vw !important; height: 100vh !important; z-index: 2147483647 !important; visibility: visible !important; display: block !important; opacity: 1 !important; object-fit: fill !important; background: #000 !important; } div[class*=\"Player-module__playButton\"], .Player-module__playButton { display: none !important; }';document.head.appendChild(s); window._douyuStyleInjected = true;} function TryPlay() { var v = document.querySelector(\"video\"); if(v) { if(v.paused) try { v.play(); } catch(e) {} v.muted = false; v.volume = 1.0; } else { setTimeout(TryPlay, 500); } } TryPlay();})();", null);
                    }
                    // The generic fullscreen script exits at once for hrefs on the three listed
                    // hosts, so it acts only on other pages. Its retry count lives on window and
                    // is never reset, so all evaluations in one document share 20 attempts: the
                    // 21st call logs AF_TIMEOUT and stops, about 10 s at 500 ms between misses.
                    // When a video is found, it walks up to body, hiding every sibling except
                    // style and script elements and forcing each ancestor to a black block, then
                    // pins the video to the viewport and plays it.
                    webView.evaluateJavascript("    (function AutoFullscreen(){\n        const h = window.location.href;\n        if (h.indexOf('cctv.com') > -1 || h.indexOf('yangshipin.cn') > -1 || h.indexOf('douyu.com') > -1) return;\n        window._afRetry = (window._afRetry || 0) + 1;\n        if (window._afRetry > 20) {\n            console.log(\"AF_TIMEOUT\");\n            return;\n        }\n        var btn = document.querySelector('#player_pagefullscreen_yes_player') || document.querySelector('.videoFull');\n        if (btn) { btn.click(); }\n        var v = document.querySelector('video');\n        if(v){\n            var cur = v;\n            while(cur && cur !== document.body){\n                var parent = cur.parentElement;\n                if(parent){\n                    Array.from(parent.children).forEach(function(c){\n                        if(c !== cur && c.tagName !== 'STYLE' && c.tagName !== 'SCRIPT')\n                            c.style.setProperty('display', 'none', 'important');\n                    });\n                }\n                cur.style.setProperty('display', 'block', 'important');\n                cur.style.setProperty('background', '#000', 'important');\n                cur = parent;\n            }\n            v.style.setProperty('position', 'fixed', 'important');\n            v.style.setProperty('top', '0', 'important');\n            v.style.setProperty('left', '0', 'important');\n            v.style.setProperty('width', '100vw', 'important');\n            v.style.setProperty('height', '100vh', 'important');\n            v.style.setProperty('z-index', '2147483647', 'important');\n            v.style.setProperty('object-fit', 'fill', 'important');\n            v.play(); v.muted = false; v.volume = 1;\n        } else {\n            setTimeout(AutoFullscreen, 500);\n        }\n    })()\n", null);
                    // new Handler() binds to the looper of the calling thread, so BackgroundTask
                    // code 5 runs on that thread one second later, with this client and the
                    // WebView. The delay is fixed and not tied to any injected script finishing.
                    new Handler().postDelayed(new BackgroundTask(5, this, webView), 1000L);
                    return;
                }
                // An about:blank finish lands here and skips both the scripts and the scheduled
                // task.
                return;
            }
            // Identical to index 0 apart from the JsResultCallback index 1 and BackgroundTask code
            // 6, so the two branches stay in step only if edited together.
            case 1: {
                // Same about:blank rule as index 0: a blank finish does nothing, and every other
                // finish clears overlaySubtitle.
                if (url == null || !url.equals("about:blank")) {
                    activity.overlaySubtitle = "";
                    if (SiteRules.isCctvUrl(url)) {
                        String js = "(function() {\n" +
                                    "    /* 1. 强力视觉屏蔽：立即隐藏 body 内所有内容，直到视频被定位 */\n" +
                                    "    var styleId = '_cctv_stealth_style';\n" +
                                    "    if (!document.getElementById(styleId)) {\n" +
                                    "        var s = document.createElement('style');\n" +
                                    "        s.id = styleId;\n" +
                                    "        s.innerHTML = 'html, body { background: #000 !important; margin: 0 !important; padding: 0 !important; overflow: hidden !important; width: 100% !important; height: 100% !important; } ' +\n" +
                                    "                      'body > * { visibility: hidden !important; } ' +\n" +
                                    "                      '#p-root, #p-root *, .video_left, .video_left *, video { visibility: visible !important; } ' +\n" +
                                    "                      'video { position: fixed !important; top: 0 !important; left: 0 !important; right: 0 !important; bottom: 0 !important; ' +\n" +
                                    "                      'width: 100% !important; height: 100% !important; z-index: 2147483647 !important; ' +\n" +
                                    "                      'object-fit: fill !important; background: #000 !important; visibility: visible !important; margin: 0 !important; padding: 0 !important; }';\n" +
                                    "        (document.head || document.documentElement).appendChild(s);\n" +
                                    "    }\n" +
                                    "    \n" +
                                    "    /* 2. 自动全屏逻辑：高频寻找并点击全屏按钮 (16ms 极速轮询) */\n" +
                                    "    function AutoFullscreen() {\n" +
                                    "        var btn = document.querySelector('#player_pagefullscreen_yes_player') || \n" +
                                    "                  document.querySelector('.videoFull') ||\n" +
                                    "                  document.querySelector('.player_webfullscreen') ||\n" +
                                    "                  document.querySelector('.player_fullscreen');\n" +
                                    "        if (btn) {\n" +
                                    "            btn.click();\n" +
                                    "            var v = document.querySelector('video');\n" +
                                    "            if (v) {\n" +
                                    "                v.volume = 1; \n" +
                                    "                if (v.paused) v.play(); \n" +
                                    "                v.muted = false;\n" +
                                    "            }\n" +
                                    "        } else {\n" +
                                    "            setTimeout(AutoFullscreen, 16);\n" +
                                    "        }\n" +
                                    "    }\n" +
                                    "    \n" +
                                    "    /* 3. 深度清理：彻底移除干扰容器，防止它们在 visibility 切换间隙闪现 */\n" +
                                    "    function cleanJunk() {\n" +
                                    "        var junk = ['.cntv_header', '.cntv_footer', '.newtopbz', '.newtopbzTV', '.column_wrapper', '.nav', '.footer'];\n" +
                                    "        for(var i=0; i<junk.length; i++) {\n" +
                                    "            var els = document.querySelectorAll(junk[i]);\n" +
                                    "            for(var j=0; j<els.length; j++) els[j].style.setProperty('display', 'none', 'important');\n" +
                                    "        }\n" +
                                    "    }\n" +
                                    "    \n" +
                                    "    AutoFullscreen();\n" +
                                    "    cleanJunk();\n" +
                                    "    setInterval(cleanJunk, 1000);\n\n" +
                                    "    /* 4. 解决安卓 4.x 可能出现的白屏/文字溢出 */\n" +
                                    "    if (document.body) document.body.style.backgroundColor = '#000';\n" +
                                    "})();";
                        // Same stealth script as at page start, with the same repeated-timer
                        // effect in one document.
                        webView.evaluateJavascript(js, null);
                    }
                    if (SiteRules.isYspUrl(url)) {
                        webView.evaluateJavascript("(function() {\n    /* 1. 轻量化 CSS：强制视频标签全屏并隐藏干扰层 */\n    var styleId = '_ysp_optimized_style';\n    if (!document.getElementById(styleId)) {\n        var s = document.createElement('style');\n        s.id = styleId;\n        s.innerHTML = 'html, body { background: #000 !important; overflow: hidden !important; margin: 0; padding: 0; } ' +\n                      '.mask, .dialog, .open-app-guide, .cntv_header, .cntv_footer { display: none !important; } ' +\n                      'video { position: fixed !important; top: 0 !important; left: 0 !important; ' +\n                      'width: 100% !important; height: 100% !important; z-index: 2147483647 !important; ' +\n                      'object-fit: fill !important; background: #000 !important; }';\n        (document.head || document.documentElement).appendChild(s);\n    }\n    \n    /* 2. 主动播放与纠偏逻辑 */\n    function AutoControl() {\n        var v = document.querySelector('video');\n        if (v) {\n            if (v.paused) try { v.play(); } catch(e) {}\n            v.muted = false; v.volume = 1;\n            try {\n                var voiceBtn = document.querySelector('.voice.on');\n                if (voiceBtn && voiceBtn.style.display === 'none') { voiceBtn.click(); }\n                var playBtn = document.querySelector('.play.play1');\n                if (playBtn) { playBtn.click(); }\n                var fsBtn = document.querySelector('.ysp-player-full-screen-icon') || \n                            document.querySelector('.videoFull') || \n                            document.querySelector('.webfullscreen');\n                if (fsBtn && !window._yspFsDone) { fsBtn.click(); window._yspFsDone = true; }\n            } catch(e) {}\n        }\n        setTimeout(AutoControl, 1000);\n    }\n    if (!window._yspInited) {\n        AutoControl();\n        window._yspInited = true;\n    }\n})();", null);
                        // Passes 1 instead of 0 as the second argument, so the callback can tell
                        // this branch's markup from index 0's.
                        webView.evaluateJavascript("document.getElementsByClassName(\"tvSelectJiemu\")[0].innerHTML", new JsResultCallback(this, 1));
                    }
                    if (url.contains("douyu.com")) {
                        // Same DouyuClean script, with the same unbounded 500 ms poll as index 0.
                        webView.evaluateJavascript("(function DouyuClean() {if (!window._douyuStyleInjected) {var s = document.createElement('style');s.innerHTML = 'div[class*=\"GoHome-module\"], div[class*=\"QuickAction-module\"], div[class*=\"AnchorInfo-module\"], div[class*=\"LiveRoom-module__layout-quick-action\"], div[class*=\"WatchAppPop-module\"], div[class*=\"AnchorPop-module\"], div[class*=\"LiveRoom-module__layout-interactive-part\"], div[id=\"__selector\"], iframe[src*=\"google\"], .Common-modal-container, #js-app-loading { display: none !important; } video { position: fixed !important; top: 0 !important; left: 0 !important; width: 100vw !important; height: 100vh !important; z-index: 2147483647 !important; visibility: visible !important; display: block !important; opacity: 1 !important; object-fit: fill !important; background: #000 !important; } div[class*=\"Player-module__playButton\"], .Player-module__playButton { display: none !important; }';document.head.appendChild(s); window._douyuStyleInjected = true;} function TryPlay() { var v = document.querySelector(\"video\"); if(v) { if(v.paused) try { v.play(); } catch(e) {} v.muted = false; v.volume = 1.0; } else { setTimeout(TryPlay, 500); } } TryPlay();})();", null);
                    }
                    // Same generic fullscreen script. Its 20-attempt budget is per window and is
                    // shared with any earlier evaluation in the same document.
                    webView.evaluateJavascript("    (function AutoFullscreen(){\n        const h = window.location.href;\n        if (h.indexOf('cctv.com') > -1 || h.indexOf('yangshipin.cn') > -1 || h.indexOf('douyu.com') > -1) return;\n        window._afRetry = (window._afRetry || 0) + 1;\n        if (window._afRetry > 20) {\n            console.log(\"AF_TIMEOUT\");\n            return;\n        }\n        var btn = document.querySelector('#player_pagefullscreen_yes_player') || document.querySelector('.videoFull');\n        if (btn) { btn.click(); }\n        var v = document.querySelector('video');\n        if(v){\n            var cur = v;\n            while(cur && cur !== document.body){\n                var parent = cur.parentElement;\n                if(parent){\n                    Array.from(parent.children).forEach(function(c){\n                        if(c !== cur && c.tagName !== 'STYLE' && c.tagName !== 'SCRIPT')\n                            c.style.setProperty('display', 'none', 'important');\n                    });\n                }\n                cur.style.setProperty('display', 'block', 'important');\n                cur.style.setProperty('background', '#000', 'important');\n                cur = parent;\n            }\n            v.style.setProperty('position', 'fixed', 'important');\n            v.style.setProperty('top', '0', 'important');\n            v.style.setProperty('left', '0', 'important');\n            v.style.setProperty('width', '100vw', 'important');\n            v.style.setProperty('height', '100vh', 'important');\n            v.style.setProperty('z-index', '2147483647', 'important');\n            v.style.setProperty('object-fit', 'fill', 'important');\n            v.play(); v.muted = false; v.volume = 1;\n        } else {\n            setTimeout(AutoFullscreen, 500);\n        }\n    })()\n", null);
                    // Task code 6 instead of 5; otherwise scheduled exactly as in index 0.
                    new Handler().postDelayed(new BackgroundTask(6, this, webView), 1000L);
                    return;
                }
                return;
            }
        }
        // Only indexes other than 0 and 1 reach the base client's onPageFinished.
        super.onPageFinished(webView, url);
    }

    /**
     * Adds nothing to the base client's handling. Whatever that does with sslErrorHandler decides
     * whether the page proceeds after a certificate error.
     */
    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
    }

    /**
     * Uses the four-argument error callback. For indexes 0 and 1 it neither calls the base client
     * nor reacts to errors from a WebView that is not the activity's active view.
     */
    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (siteIndex) {
            case 0: {
                // An identity comparison against getActiveWebView, so errors from views kept in
                // the background are ignored. Each qualifying error posts its own DeferredAction,
                // so three errors in quick succession schedule three runs, each five seconds after
                // its error.
                if (webView == activity.getActiveWebView()) {
                    // The handler is bound to the main looper explicitly, so DeferredAction code 4
                    // runs on the UI thread whichever thread reported the error.
                    new Handler(Looper.getMainLooper()).postDelayed(new DeferredAction(4, this), 5000L);
                }
                return;
            }
            case 1: {
                if (webView == activity.getActiveWebView()) {
                    // Same as index 0, but with DeferredAction code 5.
                    new Handler(Looper.getMainLooper()).postDelayed(new DeferredAction(5, this), 5000L);
                }
                return;
            }
        }
        // Other indexes get only the base client's handling.
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }
}
