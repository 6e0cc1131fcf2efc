/*
 * Runs one of the activity's menu actions when a button is tapped, choosing the action by the
 * integer code fixed at construction. Codes 0 to 2 only close the menu, and 3 reloads the active
 * page. Codes 4 to 7 and 15 to 17 set the sleep timer, while 8 and 14 toggle menus. Codes 9 and 10
 * drive playback and fullscreen through injected script, 11 and 12 zoom, 13 opens settings, and
 * any other code switches the activity into the on-demand viewer. All the state it reads or
 * changes, such as menuVisible, uiMode and the web views, belongs to the shared MainActivity.
 */
package app.viewer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;

import com.my.cctvViewer.MainActivity;
import com.my.cctvViewer.SettingsActivity;
import com.tencent.smtt.sdk.WebView;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * The code is not checked, so a value that no case matches, such as the 18 given by
     * ChannelListUpdater, goes to the default branch.
     */
    public final int action;
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        // Cases 0, 1 and 2 behave the same way: they close the menu only if it is showing, so a
        // tap while the menu is closed does nothing.
        switch (action) {
            case 0:
                if (activity.menuVisible) {
                	activity.toggleMenu();
                }
                break;
            case 1:
                if (activity.menuVisible) {
                	activity.toggleMenu();
                }
                break;
            case 2:
                if (activity.menuVisible) {
                	activity.toggleMenu();
                }
                break;
            case 3:
                activity.getActiveWebView().reload();
                // toggleMenu is called here without checking menuVisible, so the menu flips
                // whichever state it was in.
                activity.toggleMenu();
                break;
            // This case, the three after it and cases 15 to 17 each pass a fixed value to
            // setSleepTimer: 20, 30, 45 and 60 here, then 0, 5 and 10.
            case 4:
                activity.setSleepTimer(20);
                break;
            case 5:
                activity.setSleepTimer(30);
                break;
            case 6:
                activity.setSleepTimer(45);
                break;
            case 7:
                activity.setSleepTimer(60);
                break;
            case 8:
                activity.toggleMenu();
                break;
            case 9:
                // The channel index decides how playback starts. Indices up to 19 get a tap at the
                // centre of the page. Indices 20 to 40 get a script that clicks `.play.play2` and,
                // if that throws, clicks `.play.play1` instead. Higher indices get nothing before
                // the menu toggles.
                if (activity.currentChannelIndex <= 19) {
                	MainActivity.simulateTap(activity.getActiveWebView(), 0.5f, 0.5f);
                } else if (activity.currentChannelIndex <= 40) {
                    String js = "try{ document.querySelector('.play.play2').click(); } catch(e) { document.querySelector('.play.play1').click(); }";
                	activity.getActiveWebView().evaluateJavascript(js, null);
                } 
                activity.toggleMenu();
                break;
            case 10:
                // With no channels loaded there is nothing to make fullscreen.
                if (activity.channels.isEmpty()) break;
                // The fullscreen script is chosen by a host substring in the channel URL, and a
                // URL that matches neither host gets no action.
                Channel ch = activity.channels.get(activity.currentChannelIndex);
                if (ch.url.contains("tv.cctv.com")) {
                    activity.getActiveWebView().evaluateJavascript("document.querySelector('#player_pagefullscreen_yes_player').click();", null);
                } else if (ch.url.contains("yangshipin.cn")) {
                    // This script runs 500 ms later through EvalScriptRunnable with code 1. It
                    // clicks `.videoFull` when that element's id is empty and `.videoFull_ac` when
                    // it is not.
                    new Handler().postDelayed(new EvalScriptRunnable(activity, "if(document.querySelector('.videoFull').id == ''){ document.querySelector('.videoFull').click(); }else{ document.querySelector('.videoFull_ac').click(); }", 1), 500);
                }
                break;
            case 11:
                // An unset zoom parses as NaN and falls back to 1, so the first tap gives 1.1.
                activity.getActiveWebView().evaluateJavascript("var zoom = parseFloat(document.body.style.zoom) || 1; document.body.style.zoom = zoom + 0.1;", null);
                break;
            case 12:
                // Zoom shrinks only while it is above 0.2, so a page at 0.25 still steps down to
                // 0.15, and from then on it stays there.
                activity.getActiveWebView().evaluateJavascript("var zoom = parseFloat(document.body.style.zoom) || 1; if (zoom > 0.2) { document.body.style.zoom = zoom - 0.1; }", null);
                break;
            case 13:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                activity.toggleMenu();
                break;
            case 14:
            	activity.toggleTimerMenu();
                break;
            case 15:
            	activity.setSleepTimer(0);
                break;
            case 16:
            	activity.setSleepTimer(5); 
                break;
            case 17:
            	activity.setSleepTimer(10); 
                break;
            default:
                // The view is already in on-demand mode, so the tap is ignored.
                if (activity.uiMode == 2) {
                    return;
                }
                // The major version is the text between "Chrome/" and the next dot, so
                // "Chrome/74.0.3729" gives 74. A missing marker or a parse failure leaves 0, and 0
                // never triggers the warning.
                int chromeVer = 0;
                try {
                    String userAgent = WebSettings.getDefaultUserAgent(activity);
                    if (userAgent != null) {
                        int index = userAgent.indexOf("Chrome/");
                        if (index != -1) {
                            int dotIndex = userAgent.indexOf(".", index);
                            if (dotIndex == -1) dotIndex = userAgent.length();
                            String verStr = userAgent.substring(index + 7, dotIndex);
                            chromeVer = Integer.parseInt(verStr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    chromeVer = 0;
                }
                // The warning appears only when the X5 core is not ready and the system engine
                // reports a version from 1 to 77. The method then returns without changing the
                // mode.
                if (!activity.x5Ready && chromeVer > 0 && chromeVer < 78) {
                    new AlertDialog.Builder(activity).setTitle("播放兼容性提示")
                        .setMessage("检测到系统浏览器内核版本较低 (Chrome/" + chromeVer + ")，直接开启点播极易导致黑屏或死锁。\n\n建议操作：\n1. 进入‘设置’，关闭‘使用系统 WebView’（即手动开启腾讯 X5 内核）。\n2. 开启后重新进入点播，系统会自动完成内核升级适配。")
                        .setPositiveButton("知道了", null).show();
                    return;
                } 
                // Both live views are blanked, hidden and paused so that they stop playing behind
                // the on-demand view.
                activity.uiMode = 2;
                 
                if (activity.webView0 != null) { 
                	activity.webView0.loadUrl("about:blank"); 
                	activity.webView0.setVisibility(View.GONE); 
                	activity.webView0.onPause();
                }
                if (activity.webView1 != null) { 
                	activity.webView1.loadUrl("about:blank"); 
                	activity.webView1.setVisibility(View.GONE); 
                	activity.webView1.onPause();
                }
                
                // The flags are reset together with the hidden panels so that later menu and
                // drawer toggles start from a closed state.
                if(activity.menuOverlay != null) activity.menuOverlay.setVisibility(View.GONE);
                if(activity.groupDrawer != null) activity.groupDrawer.setVisibility(View.GONE);
                if(activity.groupScroll != null) activity.groupScroll.setVisibility(View.GONE);
                if(activity.channelDrawerDetailed != null) activity.channelDrawerDetailed.setVisibility(View.GONE);
                if(activity.timerMenu != null) activity.timerMenu.setVisibility(View.GONE);
                if(activity.overlayText != null) activity.overlayText.setVisibility(View.GONE);
                activity.drawerVisible = false;
                activity.menuVisible = false;
            	
                // The on-demand view is resumed, images are re-enabled and it takes focus, so key
                // input reaches the bundled page it loads.
                activity.vodContainer.setVisibility(View.VISIBLE); 
                activity.vodWebView.onResume();
                activity.vodWebView.getSettings().setBlockNetworkImage(false);
                activity.vodWebView.getSettings().setLoadsImagesAutomatically(true);
                activity.vodWebView.requestFocus();
                activity.vodWebView.loadUrl("file:///android_asset/vod/index.html");
            	
            	break;
        }
    }
}
