/*
 * Runs a full-screen, remote-control-driven player that shows live web channels in one or two
 * WebViews, with a separate VOD page, a bottom toolbar, a two-level channel drawer and a sleep
 * timer. onCreate reads preferences, wires views and buttons, chooses the system or X5 kernel,
 * configures both WebViews, then restores the saved channel index and calls loadCurrentChannel.
 * Nearly all input passes through dispatchKeyEvent and dispatchTouchEvent, which check the open
 * panels in a fixed order before falling through to channel and source switching. The flags
 * menuVisible, drawerVisible and timerMenuVisible are shared by every toggle method and decide
 * whether the auto-hide task on hideHandler stays scheduled. When dual mode is on, activeWebIndex
 * flips on each load so that every new channel opens in the other WebView.
 */
package com.my.cctvViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.viewer.MainActivityTask;
import app.viewer.FocusRunnable;
import app.viewer.EvalScriptRunnable;
import app.viewer.WebViewValueCallback;
import app.viewer.PageClient;
import app.viewer.ExitCountdown;
import app.viewer.JsBridge;
import app.viewer.Channel;
import app.viewer.SdkInitCallback;
import app.viewer.RelaunchListener;
import app.viewer.SystemWebViewListener;
import app.viewer.ConsoleLogClient;

public class MainActivity extends Activity {
    /**
     * Receives the styled title and subtitle built by showChannelOverlay; the view is made visible
     * there, each time text is set.
     */
    public TextView overlayText;
    public LinearLayout menuOverlay;

    /**
     * Only hideMenuRunnable is posted on this handler in this class.
     * removeCallbacks(hideMenuRunnable) therefore cancels any pending auto-hide, and onDestroy
     * clears the whole queue.
     */
    public final Handler hideHandler = new Handler();
    // 菜单显示/隐藏
    public boolean menuVisible = false;
    // 底部工具条焦点索引（0-6 对应七个按钮）
    public int menuFocusIndex = 0;
    /**
     * In dual mode, loadCurrentChannel alternates between these two views. In single mode,
     * onCreate hides and destroys webView0, and getActiveWebView then always returns webView1.
     */
    public WebView webView0, webView1;
    /**
     * Shows the digits typed so far followed by a dot. The text turns red when the number is
     * larger than the channel count.
     */
    public TextView numberInputView;
    public View loadingOverlay;
    public TextView loadingText;

    public LinearLayout groupDrawer;//频道标题
    /**
     * Can be null, so every use below checks it before changing visibility or testing a touch
     * point.
     */
    public ScrollView groupScroll;
    public LinearLayout channelDrawerDetailed;//频道列表
    public LinearLayout channelList;
    /**
     * Set to true by toggleChannelDrawer or jumpToChannel when they open the drawer. Along with
     * menuVisible and timerMenuVisible, it controls whether resetAutoHideTimer schedules the hide
     * task.
     */
    public boolean drawerVisible = false;
    // 频道列表 焦点
    public int groupFocusIndex = 0, channelFocusIndex = 0;
    /**
     * The list index is the channel number shown to the user minus one. Button labels, the loading
     * text and digit entry all display index + 1.
     */
    public List<Channel> channels = new ArrayList<>();
    /**
     * Holds group names in the same order as the group drawer's children. The key handler treats
     * the drawer as having one more child than this list; that extra last child is clicked rather
     * than opened as a group.
     */
    public List<String> channelGroups = new ArrayList<>();
    /**
     * Restored from "currentLiveIndex" in the "MyPreferences" file and written back by
     * saveCurrentChannel. It is not clamped on restore, so loadCurrentChannel and
     * toggleChannelDrawer check its bounds before using it.
     */
    public int currentChannelIndex;
    /**
     * Used for the volume keys in both UI modes, always on STREAM_MUSIC with the system volume UI
     * shown.
     */
    public AudioManager audioManager;
    /**
     * Starts with the system WebView package version on API 26 and above. It is overwritten with
     * an X5 status line when the X5 branch starts initialising.
     */
    public TextView coreText;

    // 当前活跃的 WebView 索引
    public int activeWebIndex = 0;
    // 为 true 时忽略方向键、确认键、菜单键和数字键
    public boolean navigationLocked = false;
    // 是否已按过一次返回键，等待再次按下退出
    public boolean exitPending = false;
    // 数字选台输入缓存
    public final StringBuilder digitBuffer = new StringBuilder();
    // 频道信息浮层的副标题
    public String overlaySubtitle = "";
    // 自动隐藏菜单任务
    public final MainActivityTask hideMenuRunnable = new MainActivityTask(this, 7);

    // 睡眠定时器相关组件
    public TextView sleepTimerView;    // 屏幕右上角的倒计时显示
    /**
     * The up/down handlers wrap focus over getChildCount(), and the centre key clicks the focused
     * child. Child order therefore decides which timer length each focus position picks.
     */
    public LinearLayout timerMenu;     // 定时器选择菜单（停用、5、10、20、30、45、60）
    /**
     * Set only by toggleTimerMenu. setSleepTimer relies on it being true when a timer item is
     * clicked, because it then calls toggleTimerMenu to close the panel.
     */
    public boolean timerMenuVisible = false;
    public int timerFocusIndex = 0;    // 定时器菜单内部焦点索引
    /**
     * Zero means no countdown is running. updateSleepTimerText leaves the text unchanged at zero
     * or below.
     */
    public int sleepSecondsLeft = 0;   // 剩余秒数
    /**
     * Serves both as the "off" threshold for the sleep timer and as the first child index of the
     * timer panel.
     */
    public static final int ZERO_VALUE = 0;
    /**
     * Replaced each time setSleepTimer runs. The previous instance is removed from sleepHandler
     * first, so only one countdown is queued at a time.
     */
    public ExitCountdown sleepTask;         //  更新倒计时的任务
    /**
     * Kept separate from hideHandler, so clearing menu callbacks never cancels the sleep
     * countdown; onDestroy clears both.
     */
    public final Handler sleepHandler = new Handler();
    // 记录当前模式：1 为原生模式，2 为 VOD 网页模式
    public int uiMode = 1;
    // 记录当前页面：vod 页面、播放器页面、首页
    public String currentPage = "home";
    /**
     * Loads the bundled VOD page and exposes JsBridge to it as "AndroidVOD". When uiMode is 2,
     * most key presses are forwarded to this view.
     */
    public WebView vodWebView;
    /** VOD 相关容器 */
    public View vodContainer;

    /**
     * The initial true is always replaced in onCreate by the "dual_webview" preference, which
     * defaults to false.
     */
    public Boolean dualWebView = true;
    // 是否直接切换频道，默认开启
    public Boolean directChannelChange = true;
    // 返回键是否直接关闭频道列表
    public Boolean directBack = false;
    /**
     * Rebuilt by showChannelsInGroup. Position i here is the same as child i of channelList, which
     * is what channelFocusIndex indexes into when the list is navigated and selected.
     */
    public final ArrayList<Channel> groupChannels = new ArrayList<Channel>();
    /**
     * Chosen from the "text_size" preference in onCreate. Values outside "0" to "3" keep 22, and
     * the result is applied to each channel button.
     */
    public int textSizeSp = 22;

    /**
     * When true, loadCurrentChannel shows loadingOverlay with the channel number and title before
     * starting the load.
     */
    public Boolean showLoadingOverlay = false;

    // 是否设置图片模式
    public boolean picModelEnabled = false;
    // X5 内核是否初始化成功
    public boolean x5Ready = false;
    // 加载出错后的重试次数
    public static int retryCount = 0;

    // 切换播放频道处理并切换播放源
    public final void switchSource(int delta) {
        // Returns silently when there are no channels or the current index is out of range, so the
        // arrow keys do nothing before the list is filled.
        if (channels == null || channels.isEmpty() ||
                currentChannelIndex < 0 || currentChannelIndex >= channels.size()) {
            return;
        }
        Channel ch = channels.get(currentChannelIndex);
        // A channel with zero or one URL cannot rotate, so the user gets a toast instead of a
        // reload.
        if (ch.urls == null || ch.urls.size() <= 1) {
            Toast.makeText(this, "当前频道只有一个源", Toast.LENGTH_SHORT).show();
            return;
        }
        // Java's % keeps the sign of the dividend. With 3 sources, index 0 and delta -1, the
        // result is -1; the next line adds 3 to get 2. With index 2 and delta +1, it is 3 % 3 = 0.
        int newSourceIndex = (ch.index + delta) % ch.urls.size();
        if (newSourceIndex < 0) newSourceIndex += ch.urls.size(); // 兼容负数
        ch.index = newSourceIndex;
        // Storing the chosen URL in ch.url means loadCurrentChannel, the play button and the
        // fullscreen button all use this source afterwards.
        ch.url = ch.urls.get(ch.index);
        Toast.makeText(this, "切换到源 " + (ch.index + 1) + "/" + ch.urls.size(), Toast.LENGTH_SHORT).show();
        String url = ch.url;
        // Unlike loadCurrentChannel, this does not flip activeWebIndex, so the new source replaces
        // the page in the view that is already showing.
        WebView view = getActiveWebView();
        applyUserAgent(view, url);
        view.loadUrl(url);
    }
    // 在右侧要显示频道的函数
    public final void showChannelsInGroup(int position) {
        // Removing all buttons before the rebuild keeps channelList's children matching
        // groupChannels, position for position.
        channelList.removeAllViews();
        String selectedGroup = channelGroups.get(position);
        groupChannels.clear();
        for (Channel channel : channels) {
            if (channel.group.equals(selectedGroup)) {
                groupChannels.add(channel);
            }
        }
        for (int i = 0; i < groupChannels.size(); i++) {
            Channel channel = groupChannels.get(i);
            // Looks up the channel's global index so the label and the click handler use the
            // channel's overall number. For example, a channel at index 41 is labelled "42 …" and,
            // when clicked, sets currentChannelIndex to 41.
            final int index = channels.indexOf(channel);
            Button channelButton = new Button(this);
            channelButton.setText((index + 1) + " " + channel.title);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 4, 4, 4);
            channelButton.setLayoutParams(params);
            channelButton.setPadding(16, 16, 16, 16);
            channelButton.setTextColor(getResources().getColor(android.R.color.white));
            channelButton.setBackground(getResources().getDrawable(R.drawable.detailed_channel_selector));
            channelButton.setTextSize(textSizeSp);
            channelButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // The click loads the page before saving the index. Both use the captured global
            // index, not the button's position in the group.
            channelButton.setOnClickListener(v -> {
                currentChannelIndex = index;
                // 重新加载 WebView 内容
                loadCurrentChannel();
                // 保存索引到 SharedPreferences
                saveCurrentChannel();
            });
            channelList.addView(channelButton);
        }
    }

    // --- 睡眠定时逻辑 ---

    // 更新界面显示的倒计时 MM:SS
    public final void updateSleepTimerText() {
        // For 125 seconds left, m = 2 and s = 5, which gives "⏲ 02:05". Nothing is updated when no
        // countdown is active or the view is missing.
        if (sleepTimerView != null && sleepSecondsLeft > ZERO_VALUE) {
            // 分
            int m = sleepSecondsLeft / 60;
            // 秒
            int s = sleepSecondsLeft % 60;
            String text = String.format("⏲ %02d:%02d", m, s);
            sleepTimerView.setText(text);
        }
    }

    // --- 【MD5 辅助方法】 ---
    public static String md5Hex(MainActivity activity, String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0 to 255. For example, byte -1 becomes 255,
                // which is "ff", instead of a sign-extended "ffffffff".
                int unsignedByte = b & 0xff;
                String hex = Integer.toHexString(unsignedByte);
                while (hex.length() < 2) hex = "0" + hex;
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            // This fallback keeps the method from throwing. Its output is a decimal number, not a
            // 32-character hex string.
            return String.valueOf(s.hashCode());
        }
    }

    // 辅助：判断点是否在 ViewGroup 内
    public static boolean isPointInside(ViewGroup view, float x, float y) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Sends a synthetic down/up pair at the same point, with the up event 100 ms after the down,
     * directly to the given WebView. x and y are passed unchanged as the event's coordinates, and
     * both events are recycled once they have been dispatched.
     */
    public static void simulateTap(WebView view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        MotionEvent eventDown = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(eventDown);
        MotionEvent eventUp = MotionEvent.obtain(downTime, eventTime + 100, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(eventUp);
        eventDown.recycle();
        eventUp.recycle();
    }

    // 统一适配 User-Agent
    public static void applyUserAgent(WebView view, String url) {
        String userAgent;
        // This check comes first, so a URL that matches several patterns gets this branch's agent.
        if (url.contains("yangshipin.cn")) {
            // 央视频使用电脑 UA
            userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36";
        } else if (url.contains("douyu.com") || url.contains("douyu.html") || url.contains("rid=")) {
            // 斗鱼使用手机 UA
            userAgent = "Mozilla/5.0 (Linux; Android 10; SM-G975F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Mobile Safari/537.36";
        } else if (url.contains("cctv.com")) {
            // 央视主站电脑版
            userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36";
        } else {
            // 其他兜底
            userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36";
        }
        // Sets the agent on the view's settings, so it stays in effect for all later loads in that
        // view until it is called again.
        view.getSettings().setUserAgentString(userAgent);
    }

    /**
     * Initialisation has a set order: read preferences, bind views, set up the VOD view and the
     * buttons, decide the kernel, and only then configure the two channel WebViews and load the
     * saved channel. The install dialog branch returns before that last part.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call below, or those lookups would return null.
        setContentView(R.layout.activity_main);

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 隐藏状态栏和导航栏，进入沉浸模式
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |        // 隐藏状态栏
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |   // 隐藏底部导航栏
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);  // 沉浸式模式

        //---------------------------- 读取设置参数 ----------------------------
        SharedPreferences prefs = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), MODE_PRIVATE);
        //字体大小
        String text_size = prefs.getString("text_size", "1");
        assert text_size != null;
        // Maps the stored choice to a text size in sp. For example, "2" gives 25, while a missing
        // key reads as "1" and gives 22.
        switch (text_size) {
            case "0":
                textSizeSp = 18;
                break;
            case "1":
                textSizeSp = 22;
                break;
            case "2":
                textSizeSp = 25;
                break;
            case "3":
                textSizeSp = 30;
                break;
        }

        //直接频道更改,默认开启
        directChannelChange = prefs.getBoolean("direct_channel_change", true);
        //直接退出
        directBack = prefs.getBoolean("direct_back", true);
        //是否开启多视图
        dualWebView = prefs.getBoolean("dual_webview", false);
        //启动加载层显示
        showLoadingOverlay = prefs.getBoolean("show_loading_overlay", false);
        //是否首次启动，首次启动时弹出提示信息
        boolean isFirstRunHint = prefs.getBoolean("is_first_run_hint", true);

        // The flag is written back whether or not the dialog was shown, so the dialog can only
        // appear on the very first launch and only on devices below API 24.
        if (isFirstRunHint) {
            // API 版本低于 24 时给出 WebView 兼容性提示
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("设备兼容性提示");
                builder.setMessage("检测到您的系统版本较低，部分现代直播站点（如央视频、斗鱼等）可能无法直接播放。建议您在设置中安装并启用 X5 内核以获得最佳体验。");
                builder.setPositiveButton("确定", null);
                builder.create().show();
            }

            // 记录标记，下次不再弹出
            prefs.edit().putBoolean("is_first_run_hint", false).apply();
        }

        //本地 WebView
        Boolean sys_webview = prefs.getBoolean("sys_webview", true);
        //------------------------------------------------------------------------
        // 初始化音频管理器
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // 获取 WebView 实例
        webView0 = findViewById(R.id.webView0);
        // Both channel views must exist before onCreate configures and possibly destroys them.
        // onDestroy also reads these fields.
        webView1 = findViewById(R.id.webView1);
        // 输入数字选台标识显示
        numberInputView = findViewById(R.id.inputTextView); // 数字输入框
        // loadingOverlay is only made visible here when the show_loading_overlay preference is on.
        loadingOverlay = findViewById(R.id.loadingOverlay); //加载动画
        loadingText = findViewById(R.id.loadingText);
        overlayText = findViewById(R.id.overlayTextView);       // 频道信息浮层
        menuOverlay = findViewById(R.id.menuOverlay);          // 底部按钮外层
        groupDrawer = findViewById(R.id.DrawerLayout);         // 频道标题
        groupScroll = findViewById(R.id.GroupScroll);          // 频道分组滚动条
        channelDrawerDetailed = findViewById(R.id.DrawerLayoutDetailed); // 频道列表
        // channelList is the container that showChannelsInGroup refills. The key handlers use its
        // children's positions as channel focus indexes.
        channelList = findViewById(R.id.subMenuCCTV);          // 频道列表

        // 内核信息文本
        coreText = findViewById(R.id.CoreText);
        // 右上角倒计时文本
        sleepTimerView = findViewById(R.id.sleepTimerTextView);

        // timerMenu is the panel whose children the timer key handler moves through and clicks.
        timerMenu = findViewById(R.id.timerMenuOverlay); // 定时器选择面板

        //--------------------------------------------------------------------------------------
        vodContainer = findViewById(R.id.vodContainer);
        // The VOD view is set up and loaded before the kernel decision. Because of this, it is
        // ready even when onCreate returns early to show the X5 install dialog.
        vodWebView = findViewById(R.id.webViewVod);
        WebSettings vodSettings = vodWebView.getSettings();
        vodSettings.setJavaScriptEnabled(true);
        vodSettings.setDomStorageEnabled(true);
        vodSettings.setDatabaseEnabled(true);
        vodSettings.setMediaPlaybackRequiresUserGesture(false);
        // The VOD view is given a fixed desktop agent once. applyUserAgent is never called on it.
        vodSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36");
        vodSettings.setAllowFileAccess(true);
        vodSettings.setAllowContentAccess(true);

        // 开启缓存
        vodSettings.setAppCacheEnabled(true);
        // The application cache is stored in the app's own cache directory.
        vodSettings.setAppCachePath(getCacheDir().getAbsolutePath());

        int currentVersion = android.os.Build.VERSION.SDK_INT;
        vodSettings.setAllowUniversalAccessFromFileURLs(true);
        vodSettings.setAllowFileAccessFromFileURLs(true);
        // Mixed-content mode is only set on API 21 and above, the level where the setting was
        // added.
        if (currentVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            vodSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 设置 VOD WebView 的客户端与 JS 接口
        vodWebView.setWebViewClient(new PageClient(this, 2));
        vodWebView.setWebChromeClient(new WebChromeClient());
        // Scripts on the VOD page reach JsBridge through the global name "AndroidVOD", so renaming
        // this string breaks those calls.
        vodWebView.addJavascriptInterface(new JsBridge(this), "AndroidVOD");

        // Loads the page bundled in the app's assets rather than a network URL.
        vodWebView.loadUrl("file:///android_asset/vod/index.html");

        // 顶部控制按钮
        findViewById(R.id.btnRefresh).setOnClickListener(v -> {
            // Reloads whichever channel view is active at the moment of the click, not necessarily
            // the one loaded first.
            WebView v0 = getActiveWebView();
            v0.reload();
        });

        findViewById(R.id.btnPlay).setOnClickListener(view -> {
            // An empty channel list gives an empty string, which matches neither branch, so the
            // click does nothing. Otherwise currentChannelIndex is expected to be in range.
            String u = channels.isEmpty() ? "" : channels.get(currentChannelIndex).url;
            if (u.contains("tv.cctv.com")) {
                // 模拟点击播放器
                WebView v = getActiveWebView();
                // For this site the play control is reached with a synthetic tap rather than
                // script, using simulateTap's down/up pair.
                simulateTap(v, 0.5f, 0.5f);
            } else if (u.contains("yangshipin.cn")) {
                // 使用原生方式点击网页按钮
                WebView v = getActiveWebView();
                // The script clicks the first selector and, if that throws, tries the second. If
                // both are missing, the error from the catch block is not handled.
                String jsCode = "try{\n" +
                        "document.querySelector('.play.play2').click();\n" +
                        "} catch(e) {\n" +
                        "document.querySelector('.play.play1').click();\n" +
                        "}\n" +
                        "";
                // A null callback means the script's result is ignored.
                v.evaluateJavascript(jsCode, null);
            }
        });

        // 频道 WebView 内部全屏
        findViewById(R.id.btnFullscreen).setOnClickListener(view -> {
            String u = channels.isEmpty() ? "" : channels.get(currentChannelIndex).url;
            if (u.contains("tv.cctv.com")) {
                // 新版央视全屏
                WebView v = getActiveWebView();
                v.evaluateJavascript("console.log('点击全屏按钮');\n" +
                        "document.querySelector('#player_pagefullscreen_yes_player').click();\n", null);
            } else if (u.contains("yangshipin.cn")) {
                // 使用原生方式点击网页按钮，延时500ms：网页按钮不是一开始就加载完成的，延时点击
                Handler handler = new Handler();
                // The delay gives the page time to create its fullscreen control before the script
                // looks for it. The new Handler is created on the UI thread, so the runnable also
                // runs there.
                handler.postDelayed(new EvalScriptRunnable(this, "console.log('点击全屏按钮');\n" +
                        "if(document.querySelector('.videoFull').id == ''){\n" +
                        "    document.querySelector('.videoFull').click();\n" +
                        "}else{\n" +
                        "    document.querySelector('.videoFull_ac').click();\n" +
                        "}\n", 0), 500); // 延时500毫秒
            }
        });

        findViewById(R.id.btnZoomIn).setOnClickListener(view -> {
            // Reads body.style.zoom, treating an empty or invalid value as 1, and raises it by 0.1
            // per press. For example, 1 becomes 1.1, then 1.2. There is no upper limit.
            String script =
                    "// 获取当前页面的缩放比例\n" +
                            "function getZoom() {\n" +
                            "  return parseFloat(document.body.style.zoom) || 1;\n" +
                            "}\n" +
                            "\n" +
                            "// 设置页面的缩放比例\n" +
                            "function setZoom(zoom) {\n" +
                            "  document.body.style.zoom = zoom;\n" +
                            "}\n" +
                            "\n" +
                            "// 页面放大函数\n" +
                            "function zoomIn() {\n" +
                            "  var zoom = getZoom();\n" +
                            "  setZoom(zoom + 0.1);\n" +
                            "}\n" +
                            "\n" +
                            "zoomIn();\n";
            // The zoom is applied to the active channel view only. Loading a new page resets the
            // body style that holds it.
            WebView v = getActiveWebView();
            v.evaluateJavascript(script, null);
        });

        findViewById(R.id.btnZoomOut).setOnClickListener(view -> {
            // Lowers the zoom by 0.1 only while the current value is above 0.2, so repeated
            // presses stop near 0.2 instead of reaching zero or going negative.
            String script =
                    "// 获取当前页面的缩放比例\n" +
                            "function getZoom() {\n" +
                            "  return parseFloat(document.body.style.zoom) || 1;\n" +
                            "}\n" +
                            "\n" +
                            "// 设置页面的缩放比例\n" +
                            "function setZoom(zoom) {\n" +
                            "  document.body.style.zoom = zoom;\n" +
                            "}\n" +
                            "\n" +
                            "// 页面缩小函数\n" +
                            "function zoomOut() {\n" +
                            "  var zoom = getZoom();\n" +
                            "  if (zoom > 0.2) {\n" +
                            "    setZoom(zoom - 0.1);\n" +
                            "  }\n" +
                            "}\n" +
                            "\n" +
                            "zoomOut();\n";
            WebView v = getActiveWebView();
            v.evaluateJavascript(script, null);
        });

        findViewById(R.id.btnExit).setOnClickListener(v -> {
            // Opens SettingsActivity over this one. overridePendingTransition(0, 0) turns off the
            // open animation.
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        });

        // This button only shows or hides the timer panel. The timer itself starts only when one
        // of the panel's items is chosen.
        findViewById(R.id.btnTimer).setOnClickListener(v -> toggleTimerMenu());

        // 定时器面板各项点击
        findViewById(R.id.timerOff).setOnClickListener(v -> setSleepTimer(0));
        // Each item passes its length in minutes. The "off" item passes 0, which setSleepTimer
        // treats as cancel.
        findViewById(R.id.timer5).setOnClickListener(v -> setSleepTimer(5));
        findViewById(R.id.timer10).setOnClickListener(v -> setSleepTimer(10));
        findViewById(R.id.timer20).setOnClickListener(v -> setSleepTimer(20));
        findViewById(R.id.timer30).setOnClickListener(v -> setSleepTimer(30));
        findViewById(R.id.timer45).setOnClickListener(v -> setSleepTimer(45));
        findViewById(R.id.timer60).setOnClickListener(v -> setSleepTimer(60));

        // 点击空白区域隐藏菜单
        menuOverlay.setOnClickListener(v -> toggleMenu());
        // Clicks on the panel containers themselves close them. Clicks on their child buttons are
        // handled by the children instead.
        if (groupScroll != null)
            groupScroll.setOnClickListener(v -> toggleChannelDrawer());
        groupDrawer.setOnClickListener(v -> toggleChannelDrawer());
        channelDrawerDetailed.setOnClickListener(v -> toggleChannelDrawer());

        // Runs MainActivityTask code 8 on a new background thread, separate from the UI thread.
        new Thread(new MainActivityTask(this, 8)).start();

        //获取内核
        if (currentVersion >= android.os.Build.VERSION_CODES.O) {
            // getCurrentWebViewPackage exists from API 26, so on older systems the kernel label is
            // not filled in here.
            PackageInfo pi = WebView.getCurrentWebViewPackage();
            if (pi != null) coreText.setText("内核：系统 WebView v" + pi.versionName);
        }

        // When the "sys_webview" preference is false, onCreate takes the X5 path; the default
        // value true forces the system WebView.
        if (!sys_webview) {
            //腾讯 X5 内核 WebView
            // 清除强制使用系统 WebView 标记
            QbSdk.unForceSysWebView();

            // 检查 X5 安装状态
            int tbsVersion = QbSdk.getTbsVersion(getApplicationContext());
            boolean installed = prefs.getBoolean("x5_installed_success", false);

            // X5 starts initialising when either a TBS version is present or an earlier install
            // was recorded as successful. SdkInitCallback receives the result.
            if (tbsVersion > 0 || installed) {
                coreText.setText("内核：腾讯 X5 (正在初始化...)");
                QbSdk.initX5Environment(getApplicationContext(), new SdkInitCallback(this));
            } else {
                // 弹出提示信息
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("内核安装提示");
                builder.setMessage("检测到 X5 内核尚未安装，是否立即前往安装以获得更好的播放兼容性？");
                builder.setCancelable(false);
                // The user must choose, because the dialog cannot be cancelled. RelaunchListener
                // and SystemWebViewListener handle the two buttons; the second one also receives
                // the preferences.
                builder.setPositiveButton("立即安装", new RelaunchListener(this));
                builder.setNegativeButton("强制使用系统内核", new SystemWebViewListener(this, prefs));
                builder.create().show();
                // Returning here skips the channel-view settings, clients and first channel load
                // below. Until the user picks an option, only the VOD view has been set up.
                return;
            }
        } else {
            // 强制使用系统 WebView
            QbSdk.forceSysWebView();
        }

        // X5 内核初始化设置
        Map<String, Object> initSettings = new HashMap<>(2);
        // 开启极速类加载
        initSettings.put("use_speedy_classloader", true);
        // 使用 dexloader 服务
        initSettings.put("use_dexloader_service", true);
        // Applied once the kernel choice is made and before the channel views are configured, so
        // it reaches the whole TBS setup that follows.
        QbSdk.initTbsSettings(initSettings);
        //--------------------------------------------------------------------------------------
        // 配置 WebSettings 以适配视频播放。
        WebSettings webSettings0 = webView0.getSettings();
        // webView0 and webView1 receive identical settings, so swapping views between channels
        // does not change how pages behave.
        webSettings0.setJavaScriptEnabled(true); // 启用 JavaScript
        // JavaScript优化
        webSettings0.setDomStorageEnabled(true);
        webSettings0.setDatabaseEnabled(true);

        webSettings0.setAllowFileAccess(true);
        webSettings0.setAllowContentAccess(true);

        webSettings0.setAllowFileAccessFromFileURLs(true); // 允许从 file URL 访问其他内容
        webSettings0.setAllowUniversalAccessFromFileURLs(true); // 允许 file URL 访问所有源

        webSettings0.setLoadsImagesAutomatically(true);
        webSettings0.setBlockNetworkImage(false); // 允许加载网络图片

        // 视频/媒体优化
        webSettings0.setMediaPlaybackRequiresUserGesture(false); // 允许非手势触发播放
        webSettings0.setUseWideViewPort(true);
        webSettings0.setLoadWithOverviewMode(true);

        // 开启缓存
        webSettings0.setAppCacheEnabled(true);
        webSettings0.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings0.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36");
        // LOAD_DEFAULT uses the cache according to the HTTP headers. It applies together with the
        // app-cache path set above.
        webSettings0.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        webSettings0.setJavaScriptCanOpenWindowsAutomatically(true);

        // 配置 WebSettings
        WebSettings webSettings1 = webView1.getSettings();
        webSettings1.setJavaScriptEnabled(true); // 启用 JavaScript
        // JavaScript优化
        webSettings1.setDomStorageEnabled(true);
        webSettings1.setDatabaseEnabled(true);

        webSettings1.setAllowFileAccess(true);
        webSettings1.setAllowContentAccess(true);

        webSettings1.setAllowFileAccessFromFileURLs(true); // 允许从 file URL 访问其他内容
        webSettings1.setAllowUniversalAccessFromFileURLs(true); // 允许 file URL 访问所有源

        webSettings1.setLoadsImagesAutomatically(true);
        webSettings1.setBlockNetworkImage(false); // 允许加载网络图片

        // 视频/媒体优化
        webSettings1.setMediaPlaybackRequiresUserGesture(false); // 允许非手势触发播放
        webSettings1.setUseWideViewPort(true);
        webSettings1.setLoadWithOverviewMode(true);

        // 开启缓存
        webSettings1.setAppCacheEnabled(true);
        webSettings1.setAppCachePath(getCacheDir().getAbsolutePath());
        webSettings1.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36");
        webSettings1.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        webSettings1.setJavaScriptCanOpenWindowsAutomatically(true);


        // 针对 Android 5.0+ (API 21+) 允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This is applied to both channel views at once, only on API 21 and above.
            webSettings0.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webSettings1.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //---------------------------------------------------------
        // 设置 WebViewClient 时传入对应的 WebView 索引
        // 0 代表 webView0
        webView0.setWebViewClient(new PageClient(this, 0));
        // 1 代表 webView1
        webView1.setWebViewClient(new PageClient(this, 1));

        // WebView禁用缩放功能
        webSettings0.setSupportZoom(false);
        // Built-in zoom is turned off, so page scaling comes only from setInitialScale in
        // loadCurrentChannel and from the zoom scripts.
        webSettings0.setBuiltInZoomControls(false);
        webSettings0.setDisplayZoomControls(false);

        webSettings1.setSupportZoom(false);
        webSettings1.setBuiltInZoomControls(false);
        webSettings1.setDisplayZoomControls(false);

        // WebView禁用焦点
        webView0.setFocusable(false);
        // With the channel views unable to take focus, D-pad keys stay with the activity's own
        // handler and panels instead of moving inside the page.
        webView1.setFocusable(false);

        // 图片模式
        if (picModelEnabled) {
            webView0.getSettingsExtension().setPicModel(2);
            webView1.getSettingsExtension().setPicModel(2);
        }

        // 设置 WebChromeClient
        ConsoleLogClient consoleLogClient = new ConsoleLogClient(this);
        // One ConsoleLogClient instance is shared by both channel views.
        webView0.setWebChromeClient(consoleLogClient);
        webView1.setWebChromeClient(consoleLogClient);

        // In single mode, webView0 is hidden and destroyed. getActiveWebView never returns it in
        // that mode, so it is not used again.
        if (!dualWebView) {
            // 设置 WebView0 不可见
            webView0.setVisibility(View.GONE);
            // 释放 WebView0 资源
            webView0.destroy();
        }

        // 从 SharedPreferences 读取保存的索引
        SharedPreferences sp = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        // 读取索引
        currentChannelIndex = sp.getInt("currentLiveIndex", 0);
        // 加载频道
        loadCurrentChannel();

    }

    // 覆盖 onWindowFocusChanged 方法 (用于保持沉浸模式)
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // Reapplying the immersive flags each time the window gains focus hides the status and
        // navigation bars again after a dialog or another activity has shown them.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Activity 获得焦点时保持沉浸模式
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    /**
     * 加载Channels方法
     */
    public final void loadCurrentChannel() {
        // Does nothing when the list is empty or the index is out of range, which covers the first
        // call from onCreate with no channels yet.
        if (currentChannelIndex >= 0 && currentChannelIndex < channels.size()) {
            // 显示加载层
            if(showLoadingOverlay){
                // The loading label shows the 1-based channel number and title. For example, index
                // 4 is shown as "直播：5 …".
                loadingOverlay.setVisibility(View.VISIBLE); // 显示加载动画
                if (loadingText != null) {
                    loadingText.setText("直播：" + (currentChannelIndex + 1) + " " + channels.get(currentChannelIndex).title);
                }
            }

            // 切换活跃的 WebView
            if (activeWebIndex == 0) {
                // Flipping the index before getActiveWebView makes each new channel load in the
                // view that was not showing. In single mode the flip has no effect, because
                // webView1 is always returned.
                activeWebIndex = 1;
            } else {
                activeWebIndex = 0;
            }
            WebView webView = getActiveWebView();
            String url = channels.get(currentChannelIndex).url;

            // 根据目标域名自动切换 UA
            applyUserAgent(webView, url);

            // 网页缩放/自适应
            // 1. 获取屏幕尺寸
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // 2. 网页内容参考尺寸
            int webWidth = 1920;
            // The page is assumed to be laid out for a 1920×1080 reference size, and the scale
            // fits that size to the screen.
            int webHeight = 1080;
            // 3. 计算缩放比例
            double widthRatio = (double) screenWidth / (double) webWidth;
            double heightRatio = (double) screenHeight / (double) webHeight;
            // The smaller of the two ratios, as a percentage, keeps the whole reference page
            // visible. A 1280×720 screen gives 66.67, sent as 67; a 1920×1080 screen gives 100; a
            // 2560×1440 screen gives 133.
            double scale = Math.min(widthRatio, heightRatio) * 100.0;
            Log.d("scale", "scale: " + scale);
            // 4. 设置缩放比例并加载网页
            webView.setInitialScale((int) Math.round(scale));
            // Load order matters: user agent first, then initial scale, then loadUrl, so the
            // request and first layout use both settings.
            webView.loadUrl(url);
        }
    }

    /**
     * Opening sets focus on the first item and starts the auto-hide countdown. Closing cancels the
     * countdown only when neither the drawer nor the bottom menu is still open.
     */
    public final void toggleTimerMenu() {
        if (!timerMenuVisible) {
            timerMenu.setVisibility(View.VISIBLE);
            timerFocusIndex = 0;
            // Index 0 is the first timer item. Its focus matches timerFocusIndex, which was reset
            // to 0 on the line above.
            timerMenu.getChildAt(ZERO_VALUE).requestFocus();
            timerMenuVisible = true;
            resetAutoHideTimer();
        } else {
            timerMenu.setVisibility(View.GONE);
            timerMenuVisible = false;
            if (!drawerVisible && !menuVisible) hideHandler.removeCallbacks(hideMenuRunnable);
        }
    }

    // 设置睡眠定时并启动倒计时任务
    public final void setSleepTimer(int minutes) {
        // 先停止旧的定时器任务
        if (sleepTask != null) sleepHandler.removeCallbacks(sleepTask);
        // Zero or a negative value cancels the timer: the seconds are cleared, the corner display
        // is hidden and the timer panel is closed.
        if (minutes <= ZERO_VALUE) {
            sleepSecondsLeft = ZERO_VALUE;
            if (sleepTimerView != null) sleepTimerView.setVisibility(View.GONE);
            Toast.makeText(this, "睡眠定时已关闭", Toast.LENGTH_SHORT).show();
            toggleTimerMenu();
            return;
        }
        // Converts minutes to seconds. For example, 45 gives 2700, which is shown right away as "⏲
        // 45:00".
        sleepSecondsLeft = minutes * 60;
        if (sleepTimerView != null) {
            sleepTimerView.setVisibility(View.VISIBLE);
            updateSleepTimerText();
        }
        Toast.makeText(this, "睡眠定时已开启：" + minutes + "分钟后退出", Toast.LENGTH_SHORT).show();
        // Closes the timer panel, which is open whenever one of its items is clicked. The bottom
        // menu is also closed if it is still open.
        toggleTimerMenu();
        if (menuVisible) toggleMenu();
        // 开启倒计时循环
        sleepTask = new ExitCountdown(this);
        // A fresh ExitCountdown is posted to run right away, and the old one was removed above, so
        // only one countdown is queued on sleepHandler.
        sleepHandler.post(sleepTask);
    }

    /**
     * Always removes the pending hide task first, then posts it again for 10 seconds only if some
     * panel is open. Calling this on every key press or touch therefore pushes back the auto-hide
     * while the user is active.
     */
    public final void resetAutoHideTimer() {
        hideHandler.removeCallbacks(hideMenuRunnable);
        if (menuVisible || drawerVisible || timerMenuVisible) {
            hideHandler.postDelayed(hideMenuRunnable, 10000); // 10秒后隐藏
        }
    }

    //保存当前频道
    public final void saveCurrentChannel() {
        // apply() writes asynchronously, and getSharedPreferences returns a shared instance, so
        // the next onCreate reads the same value under this key.
        SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
        editor.putInt("currentLiveIndex", currentChannelIndex);
        editor.apply();
    }

    // 频道标题显示控制函数
    public final void toggleChannelDrawer() {
        // Opening needs a valid current channel. It shows the current channel's group, makes every
        // drawer container visible and moves focus to the playing channel. Closing hides the group
        // and list containers.
        if (!drawerVisible) {
            // 检查 channels 是否已加载并有选中项
            if (channels == null || channels.isEmpty() || currentChannelIndex < 0 || currentChannelIndex >= channels.size())
                return;
            // 展开：根据当前选中的频道更新并显示右侧列表
            String groupName = channels.get(currentChannelIndex).group;
            // indexOf gives the group's position, which is the same index as the group drawer's
            // child. That is why groupFocusIndex can be set straight from it below.
            int groupIndex = channelGroups.indexOf(groupName);
            showChannelsInGroup(groupIndex); // 加载该分组的频道列表
            if (groupDrawer != null)
                groupDrawer.setVisibility(View.VISIBLE);    // 显示分组容器
            if (groupScroll != null) groupScroll.setVisibility(View.VISIBLE);
            channelDrawerDetailed.setVisibility(View.VISIBLE); // 显示右边容器
            channelList.setVisibility(View.VISIBLE);        // 显示右边列表容器

            // 显示频道列表滚动区域
            findViewById(R.id.CCTVScroll).setVisibility(View.VISIBLE);

            drawerVisible = true;
            // 展开侧边栏时重置自动隐藏
            resetAutoHideTimer();
            // 焦点定位到当前播放的频道
            int start = 0;
            Channel start_ch = channels.get(currentChannelIndex);
            // Counts positions until the playing channel is found, comparing by identity. If it is
            // not in the group, start ends equal to the group size and the bounds check below
            // skips setting focus.
            for (Channel ch : groupChannels) if (ch == start_ch) break;
            else start++;

            if (start < channelList.getChildCount()) {
                // Posting the focus change lets channelList lay out the newly added buttons before
                // focus is requested. FocusRunnable receives code 0 here.
                channelList.post(new FocusRunnable(this, start, 0));
                channelFocusIndex = start;
            }
            groupFocusIndex = groupIndex;
        } else {
            // 收起：使用 GONE 隐藏分组和右侧列表
            if (groupScroll != null) groupScroll.setVisibility(View.GONE);
            if (groupDrawer != null)
                groupDrawer.setVisibility(View.GONE); // 隐藏分组容器

            channelDrawerDetailed.setVisibility(View.GONE); // 隐藏右侧列表容器

            drawerVisible = false;
            // 关闭侧边栏时停止自动隐藏计时
            if (!menuVisible && !timerMenuVisible) hideHandler.removeCallbacks(hideMenuRunnable);
        }
    }

    // 直接跳转到指定台所在分组并打开列表
    public final void jumpToChannel(int targetIndex) {
        // Works like toggleChannelDrawer, but opens the drawer on a target channel instead of the
        // playing one, so the user can preview a neighbour without switching to it. When the
        // drawer is already open, the call closes it.
        if (!drawerVisible) {
            if (channels == null || channels.isEmpty() || targetIndex < 0 || targetIndex >= channels.size())
                return;
            String groupName = channels.get(targetIndex).group;
            int groupIndex = channelGroups.indexOf(groupName);
            showChannelsInGroup(groupIndex);
            if (groupDrawer != null) groupDrawer.setVisibility(View.VISIBLE);
            if (groupScroll != null) groupScroll.setVisibility(View.VISIBLE);
            channelDrawerDetailed.setVisibility(View.VISIBLE);
            channelList.setVisibility(View.VISIBLE);
            findViewById(R.id.CCTVScroll).setVisibility(View.VISIBLE);
            drawerVisible = true;
            int start = 0;
            Channel start_ch = channels.get(targetIndex);
            // Finds the target's position in its group. If it is missing, start stays 0, so focus
            // falls back to the group's first button.
            for (int i = 0; i < groupChannels.size(); i++) {
                if (groupChannels.get(i) == start_ch) {
                    start = i;
                    break;
                }
            }
            if (start < channelList.getChildCount()) {
                // Uses FocusRunnable with code 1, whereas toggleChannelDrawer uses code 0.
                channelList.post(new FocusRunnable(this, start, 1));
                channelFocusIndex = start;
            }
            groupFocusIndex = groupIndex;
        } else {
            if (groupScroll != null) groupScroll.setVisibility(View.GONE);
            if (groupDrawer != null) groupDrawer.setVisibility(View.GONE);
            channelDrawerDetailed.setVisibility(View.GONE);
            drawerVisible = false;
        }
    }

    /**
     * In native mode the handlers are checked in order: volume, bottom menu, timer panel, channel
     * list, group list, right container, then source, channel, overlay, menu, digit and exit keys.
     * Each returns true once it handles a key, so moving a block changes which panel wins.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // 按键活动重置计时器
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Every key press, in either mode, restarts the 10-second auto-hide while a panel is
            // open.
            resetAutoHideTimer();
        }
        // --- VOD 模式逻辑 (uiMode == 2) ---
        if (uiMode == 2) {
            // Volume and back keys fall into branches that leave this at true, so they count as
            // consumed. Only keys forwarded to the VOD page can report false.
            boolean handled = true;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                //优先处理音量调节按键
                if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_B) {
                    // 返回键交给网页处理
                    vodWebView.evaluateJavascript("window.handleBack()", new WebViewValueCallback(this, 0));
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // 在播放器页面时执行全屏
                    if ("player".equals(currentPage)) {
                        // runOnUiThread runs MainActivityTask code 5 immediately, because this
                        // handler is already on the UI thread.
                        runOnUiThread(new MainActivityTask(this, 5));
                    } else {
                        // 其他场景：回车键映射为网页的确认点击
                        handled = vodWebView.dispatchKeyEvent(event);
                    }
                } else {
                    // 其他按键交给 VOD 网页处理
                    handled = vodWebView.dispatchKeyEvent(event);
                }
            } else {
                // Key-up and other non-down events go to the default dispatch in VOD mode, but in
                // native mode they are consumed by the final return.
                return super.dispatchKeyEvent(event);
            }
            return handled;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // --- 1. 调音 ---
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            }

            // --- 2. 底部菜单面板 ---
            if (menuOverlay.hasFocus()) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    || event.getKeyCode() == KeyEvent.KEYCODE_B) {
                    // 返回键关闭底部菜单
                    toggleMenu();
                    return true;
                }

                // 左右切换焦点
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Wraps around the seven buttons: left from 0 goes to 6, and right from 6
                        // goes to 0. The hard-coded 6 assumes menuOverlay has exactly seven
                        // focusable children in this order.
                        menuFocusIndex = (menuFocusIndex == 0) ? 6 : menuFocusIndex - 1;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        menuFocusIndex = (menuFocusIndex == 6) ? 0 : menuFocusIndex + 1;
                    }
                    menuOverlay.getChildAt(menuFocusIndex).requestFocus();
                    return true;
                }

                // 处理确认键 (DPAD_CENTER/ENTER)
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Each case repeats the matching toolbar button's click logic, so the case
                    // numbers must follow the children's order in menuOverlay. Cases 0, 1 and 5
                    // close the menu afterwards; the others leave it open.
                    switch (menuFocusIndex) {
                        case 0: // 刷新
                            getActiveWebView().reload();
                            toggleMenu();
                            break;
                        case 1: //点击播放按钮
                            String u = channels.isEmpty() ? "" : channels.get(currentChannelIndex).url;
                            // Same site check as the play button, applied to the current channel's
                            // URL. An empty channel list means nothing happens.
                            if (u.contains("tv.cctv.com")) {
                                // 模拟点击播放器
                                WebView v = getActiveWebView();
                                simulateTap(v, 0.5f, 0.5f);
                            } else if (u.contains("yangshipin.cn")) {
                                // 使用原生方式点击网页按钮
                                WebView v = getActiveWebView();
                                String jsCode = "try{\n" +
                                        "document.querySelector('.play.play2').click();\n" +
                                        "} catch(e) {\n" +
                                        "document.querySelector('.play.play1').click();\n" +
                                        "}\n" +
                                        "";
                                v.evaluateJavascript(jsCode, null);
                            }
                            toggleMenu();
                            break;
                        case 2: //全屏按钮
                            String ur = channels.isEmpty() ? "" : channels.get(currentChannelIndex).url;
                            if (ur.contains("tv.cctv.com")) {
                                // 新版央视全屏
                                WebView v = getActiveWebView();
                                v.evaluateJavascript("console.log('点击全屏按钮');\n" +
                                        "document.querySelector('#player_pagefullscreen_yes_player').click();\n", null);
                            } else if (ur.contains("yangshipin.cn")) {
                                // 使用原生方式点击网页按钮，延时500ms：网页按钮不是一开始就加载完成的，延时点击
                                Handler handler = new Handler();
                                // Same delayed fullscreen script as the toolbar button. The 500 ms
                                // delay waits for the page's control to appear.
                                handler.postDelayed(new EvalScriptRunnable(this, "console.log('点击全屏按钮');\n" +
                                        "if(document.querySelector('.videoFull').id == ''){\n" +
                                        "    document.querySelector('.videoFull').click();\n" +
                                        "}else{\n" +
                                        "    document.querySelector('.videoFull_ac').click();\n" +
                                        "}\n", 0), 500); // 延时500毫秒
                            }
                            break;
                        case 3: //放大网页
                            String script0 = "// 获取当前页面的缩放比例\n" +
                                    "function getZoom() {\n" +
                                    "  return parseFloat(document.body.style.zoom) || 1;\n" +
                                    "}\n" +
                                    "\n" +
                                    "// 设置页面的缩放比例\n" +
                                    "function setZoom(zoom) {\n" +
                                    "  document.body.style.zoom = zoom;\n" +
                                    "}\n" +
                                    "\n" +
                                    "// 页面放大函数\n" +
                                    "function zoomIn() {\n" +
                                    "  var zoom = getZoom();\n" +
                                    "  setZoom(zoom + 0.1);\n" +
                                    "}\n" +
                                    "\n" +
                                    "zoomIn();\n";
                            WebView v0 = getActiveWebView();
                            v0.evaluateJavascript(script0, null);
                            break;
                        case 4: //缩小网页
                            String script1 = "// 获取当前页面的缩放比例\n" +
                                    "function getZoom() {\n" +
                                    "  return parseFloat(document.body.style.zoom) || 1;\n" +
                                    "}\n" +
                                    "\n" +
                                    "// 设置页面的缩放比例\n" +
                                    "function setZoom(zoom) {\n" +
                                    "  document.body.style.zoom = zoom;\n" +
                                    "}\n" +
                                    "\n" +
                                    "// 页面缩小函数\n" +
                                    "function zoomOut() {\n" +
                                    "  var zoom = getZoom();\n" +
                                    "  if (zoom > 0.2) {\n" +
                                    "    setZoom(zoom - 0.1);\n" +
                                    "  }\n" +
                                    "}\n" +
                                    "\n" +
                                    "zoomOut();\n";
                            WebView v1 = getActiveWebView();
                            v1.evaluateJavascript(script1, null);
                            break;
                        case 5: // 管理

                            // Unlike the toolbar button, this path keeps the default transition
                            // animation and closes the bottom menu.
                            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                            startActivity(intent);
                            toggleMenu();

                            break;
                        case 6: // 定时
                            // Opens the timer panel while the bottom menu stays visible. The timer
                            // block below then handles keys once focus has moved into the panel.
                            toggleTimerMenu();
                            break;
                    }
                    return true;
                }

                // Consumes every other key so that arrows and digits do not change the channel
                // while the toolbar has focus.
                return true; // 拦截所有其他按键
            }

            // --- 定时器面板 ---
            if (timerMenuVisible) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_B) {
                    toggleTimerMenu();
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    // Wraps upwards: from 0 the index becomes the child count and is then
                    // decremented. For example, with 7 items, 0 becomes 6.
                    if (timerFocusIndex == ZERO_VALUE) timerFocusIndex = timerMenu.getChildCount();
                    timerFocusIndex--;
                    timerMenu.getChildAt(timerFocusIndex).requestFocus();
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Wraps downwards: the last item goes back to 0.
                    timerFocusIndex = (timerFocusIndex == timerMenu.getChildCount() - 1) ? 0 : timerFocusIndex + 1;
                    timerMenu.getChildAt(timerFocusIndex).requestFocus();
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // performClick runs the item's listener from onCreate, which calls
                    // setSleepTimer with that item's minutes.
                    timerMenu.getChildAt(timerFocusIndex).performClick();
                    return true;
                }
                return true;
            }

            // --- 3. 频道右侧列表面板 ---
            if (channelList.hasFocus()) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_B) {
                    // When directBack is false, back steps from the channel list to the group list
                    // instead of closing the whole drawer.
                    if (!directBack) {
                        // 焦点回到分组列表，并隐藏右侧频道列表
                        groupDrawer.getChildAt(groupFocusIndex).requestFocus();
                        channelDrawerDetailed.setVisibility(View.GONE); // 隐藏右侧列表容器
                        return true;
                    }
                    // 直接关闭面板
                    toggleChannelDrawer();
                    return true;
                }

                // Left always returns to the group column and hides the channel column, whatever
                // directBack says.
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // 从右侧具体的频道列表按左方向 重新回到左边的分组面板
                    if (groupDrawer != null) groupDrawer.setVisibility(View.VISIBLE);
                    groupDrawer.getChildAt(groupFocusIndex).requestFocus();
                    channelDrawerDetailed.setVisibility(View.GONE); // 隐藏右侧列表容器
                    return true;
                }

                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    int ch = groupChannels.size();
                    // An empty group consumes the key without moving focus.
                    if (ch <= 0) return true;
                    // Wraps upwards within the current group. For example, with 5 channels, 0 goes
                    // to 4. MainActivityTask code 1 is posted to run after the index has been
                    // updated.
                    channelFocusIndex = (channelFocusIndex == 0) ? ch - 1 : channelFocusIndex - 1;

                    channelList.post(new MainActivityTask(this, 1));

                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    int ch = groupChannels.size();
                    if (ch <= 0) return true;
                    // Wraps downwards. For example, with 5 channels, 4 goes to 0. The update comes
                    // before the post, so code 2 runs with the new value.
                    channelFocusIndex = (channelFocusIndex == ch - 1) ? 0 : channelFocusIndex + 1;

                    channelList.post(new MainActivityTask(this, 2));

                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

                    // Selects only when the focus index is a real position in groupChannels.
                    // Otherwise the key is consumed and the drawer stays open.
                    if (channelFocusIndex >= 0 && channelFocusIndex < groupChannels.size()) {
                        Channel ch = groupChannels.get(channelFocusIndex);
                        // Turns the group position back into the global index, which is then
                        // loaded and saved for the next launch.
                        currentChannelIndex = channels.indexOf(ch);
                        loadCurrentChannel();
                        saveCurrentChannel();
                    } else {
                        return true;
                    }
                    toggleChannelDrawer();
                    return true;
                }
                return true;
            }

            // --- 4. 频道组列表面板 ---
            if (groupDrawer.hasFocus() && !channelDrawerDetailed.hasFocus()) {
                // One more than the number of groups, because the group drawer holds an extra
                // child after the group entries. For example, with 4 groups, focus moves over 0 to
                // 4.
                int gc = channelGroups.size() + 1;

                // 返回键或左键：关闭面板
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    toggleChannelDrawer();
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_B) {
                    toggleChannelDrawer();
                    return true;
                }

                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    groupFocusIndex = (groupFocusIndex == 0) ? gc - 1 : groupFocusIndex - 1;
                    groupDrawer.getChildAt(groupFocusIndex).requestFocus();
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    groupFocusIndex = (groupFocusIndex == gc - 1) ? 0 : groupFocusIndex + 1;
                    groupDrawer.getChildAt(groupFocusIndex).requestFocus();
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Positions below the group count open that group's channels on the right. The
                    // extra last position is clicked instead, running whatever listener that child
                    // has.
                    if (groupFocusIndex < channelGroups.size()) {
                        showChannelsInGroup(groupFocusIndex);
                        channelDrawerDetailed.setVisibility(View.VISIBLE);
                        findViewById(R.id.subMenuCCTV).setVisibility(View.VISIBLE);
                        findViewById(R.id.CCTVScroll).setVisibility(View.VISIBLE);
                        // Focus in the new list starts at the first channel. MainActivityTask code
                        // 0 is posted only when the list has buttons, so it runs after they have
                        // been added.
                        channelFocusIndex = 0;

                        // 延后把焦点移到频道列表
                        if (channelList.getChildCount() > 0) {
                            channelList.post(new MainActivityTask(this, 0));
                        }
                    } else groupDrawer.getChildAt(groupFocusIndex).performClick();
                    return true;
                }
                return true;
            }

            // 右侧容器本身获得焦点时拦截所有按键
            if (channelDrawerDetailed.hasFocus()) {
                return true;
            }

            // --- 5. 站点源切换 ---
            // （即：方向键左右：频道源切换）
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && !navigationLocked) {
                switchSource(-1);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && !navigationLocked) {
                switchSource(1);
                return true;
            }

            // --- 6. 频道切换 ---
            // （即：方向键上下：直接切换频道，或打开频道列表定位到相邻频道）
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && !navigationLocked && !channels.isEmpty()) {
                // When direct change is on, the previous channel loads and is saved immediately.
                // Otherwise the drawer opens with focus on that channel. Wrap example: with 10
                // channels, (0 - 1 + 10) % 10 = 9.
                if (directChannelChange) {
                    currentChannelIndex = (currentChannelIndex - 1 + channels.size()) % channels.size();
                    loadCurrentChannel();
                    saveCurrentChannel();
                } else {
                    jumpToChannel((currentChannelIndex - 1 + channels.size()) % channels.size());
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && !navigationLocked && !channels.isEmpty()) {
                if (directChannelChange) {
                    // Wraps forward. For example, with 10 channels, 9 goes to 0. In both cases the
                    // saved index is updated only when a channel actually loads.
                    currentChannelIndex = (currentChannelIndex + 1) % channels.size();
                    loadCurrentChannel();
                    saveCurrentChannel();
                } else {
                    jumpToChannel((currentChannelIndex + 1) % channels.size());
                }
                return true;
            }
            // 频道状态显示
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) && !navigationLocked && !channels.isEmpty()) {
                toggleChannelDrawer();
                showChannelOverlay(channels.get(currentChannelIndex).title, overlaySubtitle);
                return true;
            }

            // --- 7. 菜单键：显示/隐藏底部菜单 ---
            if ((event.getKeyCode() == KeyEvent.KEYCODE_M || event.getKeyCode() == KeyEvent.KEYCODE_MENU) && !navigationLocked) {
                toggleMenu();
                return true;
            }

            // 数字输入模式
            if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9 && !navigationLocked) {
                int digit = event.getKeyCode() - KeyEvent.KEYCODE_0;
                digitBuffer.append(digit);
                new Handler().postDelayed(new MainActivityTask(this, 3), 3000);
                numberInputView.setVisibility(View.VISIBLE);
                int channelNumber = 0;
                try {
                    // If the buffer is too long for an int, parsing fails and channelNumber stays
                    // 0, so the text remains white.
                    channelNumber = Integer.parseInt(digitBuffer.toString());
                } catch (Exception e) {
                }
                // Red marks a number beyond the list. For example, with 50 channels, typing "51"
                // shows red and "50" shows white.
                numberInputView.setTextColor(channelNumber > channels.size() ? 0xFFFF0000 : 0xFFFFFFFF);
                numberInputView.setText(digitBuffer + ".");
                return true;

            }

            // --- 8. 退出 ---
            // 两次返回键退出应用
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_B) {
                if (exitPending) {
                    super.onBackPressed();
                    System.exit(0);
                    return true;
                }
                exitPending = true;
                Toast.makeText(this, "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new MainActivityTask(this, 4), 2000);
                return true;
            }
        }
        // In native mode, every unhandled key, including all key-up events, is consumed, so the
        // default key handling of the activity and the WebViews never receives it.
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // 触摸活动重置计时器
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Touching down or dragging anywhere restarts the auto-hide countdown, the same as a
            // key press.
            resetAutoHideTimer();
        }
        // Touch shortcuts only apply to the native channel mode and only on finger-up. In VOD
        // mode, every touch goes straight to the views.
        if (uiMode == 1 && ev.getAction() == MotionEvent.ACTION_UP) {
            float x = ev.getX(), y = ev.getY();
            int w = getResources().getDisplayMetrics().widthPixels;
            int h = getResources().getDisplayMetrics().heightPixels;
            // 有面板显示时，点击面板外部关闭所有面板
            if (menuVisible || drawerVisible || timerMenuVisible) {
                boolean insideMenu = false;
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();

                // 1. 底部按钮和定时器面板检测
                if (isPointInside(menuOverlay, rawX, rawY) || isPointInside(timerMenu, ev.getRawX(), ev.getRawY())) {
                    insideMenu = true;
                }

                // 2. 侧边栏/二级栏检测
                if (!insideMenu && groupScroll != null) {
                    if (isPointInside(groupScroll, ev.getRawX(), ev.getRawY())) insideMenu = true;
                }
                if (!insideMenu && isPointInside(channelDrawerDetailed, ev.getRawX(), ev.getRawY())) {
                    insideMenu = true;
                }

                if (insideMenu) {
                    return super.dispatchTouchEvent(ev);
                } else {
                    if (menuVisible) toggleMenu();
                    if (drawerVisible) toggleChannelDrawer();
                    if (timerMenuVisible) toggleTimerMenu();
                    // Removes the pending auto-hide, since every panel has just been closed.
                    hideHandler.removeCallbacks(hideMenuRunnable);
                    return true;
                }
            }
            // 位于屏幕最左侧的 10% 区域呼出侧边栏
            if (x < w * 0.1) {
                toggleChannelDrawer();
                return true;
            } else if (y > h * 0.85) { //位于屏幕底部 15% 时，唤起底部工具条。
                toggleMenu();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 获取当前活跃的 WebView
    public final WebView getActiveWebView() {
        // 未启用双 WebView 时始终返回 webView1
        if (!dualWebView) return webView1;
        // In dual mode, activeWebIndex chooses the view. loadCurrentChannel has always flipped
        // this index before loading.
        return (activeWebIndex == 0) ? webView0 : webView1;
    }

    // 底部菜单显示/隐藏
    public final void toggleMenu() {
        // Showing requests focus on the remembered button, so the toolbar key handler takes effect
        // right away. Hiding resets the index, so the next opening starts at the first button.
        if (!menuVisible) {
            // 显示逻辑：焦点移交到当前选中的按钮
            menuOverlay.getChildAt(menuFocusIndex).requestFocus();
            menuOverlay.setVisibility(View.VISIBLE);
            menuVisible = true;
            resetAutoHideTimer();
        } else {
            // 隐藏逻辑：关闭底部操作面板并重置焦点索引
            menuOverlay.setVisibility(View.GONE);
            menuFocusIndex = 0;
            menuVisible = false;
            if (!drawerVisible && !timerMenuVisible) hideHandler.removeCallbacks(hideMenuRunnable);
        }
    }

    // 输入台标指示 (多行文字弹出)
    public final void showChannelOverlay(String mainText, String subText) {
        // A null subtitle becomes empty, so the text ends with only a trailing newline and no span
        // is added.
        if (subText == null) subText = "";

        // 1. 组合文本
        String fullText = mainText + "\n" + subText;
        SpannableString spannable = new SpannableString(fullText);

        // 2. 对副标题部分应用样式 (只有在副标题不为空时)
        if (!subText.isEmpty()) {
            // 计算副标题的起始位置：主标题长度 + 1 (换行符的长度)
            int start = mainText.length() + 1;
            // The span covers everything after the newline. For example, with main text "News" (4
            // characters), the subtitle starts at 5 and runs to the end, shown at 70% size.
            int end = fullText.length();

            // 应用样式：RelativeSizeSpan(0.7f) 将字体缩小到 70%
            spannable.setSpan(new RelativeSizeSpan(0.7f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        overlayText.setText(spannable);
        findViewById(R.id.overlayTextView).setVisibility(View.VISIBLE);
        // Every call posts another MainActivityTask code 9 after 8 seconds, including calls made
        // while an earlier one is still pending.
        new Handler().postDelayed(new MainActivityTask(this, 9), 8000);
    }

    @Override
    public final void onDestroy() {
        // Both handler queues are cleared before the WebViews are destroyed, so no pending task or
        // countdown runs against a destroyed view.
        if (hideHandler != null) {
            hideHandler.removeCallbacksAndMessages(null);
        }
        sleepHandler.removeCallbacksAndMessages(null);
        if (vodWebView != null) {
            vodWebView.destroy();
        }
        if (webView0 != null) {
            webView0.destroy();
        }
        if (webView1 != null) {
            webView1.destroy();
        }
        // super.onDestroy is called last, after this activity's own handlers and views have been
        // released.
        super.onDestroy();
    }

}
