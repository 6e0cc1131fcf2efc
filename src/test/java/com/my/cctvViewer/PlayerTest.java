/*
 * Drives MainActivity's live-TV player with keys, taps and action codes under Robolectric. It
 * checks the channel index, the loaded URL, the drawer, the menus, the timers and the stored
 * channel. Channel changes go through currentChannelIndex and are written to the MyPreferences key
 * currentLiveIndex, which saved reads back, while the active WebView's URL shows what was loaded.
 * Timed behaviour (drawer hiding, overlay, digit entry, sleep timer, double Back) is checked just
 * before and just after each delay. Tests that end the app call Harness.trapExit first and expect
 * the exit to surface as a SecurityException.
 */
package com.my.cctvViewer;

import static com.my.cctvViewer.Harness.focused;
import static com.my.cctvViewer.Harness.key;
import static com.my.cctvViewer.Harness.later;
import static com.my.cctvViewer.Harness.settings;
import static com.my.cctvViewer.Harness.start;
import static com.my.cctvViewer.Harness.tap;
import static com.my.cctvViewer.Harness.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.viewer.ActionClickListener;
import app.viewer.Channel;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Reads the stored channel index, or -1 when none was stored.
     */
    private static int saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).getInt("currentLiveIndex", -1);
    }

    private static String url(MainActivity a, int index) {
        return a.channels.get(index).url;
    }

    @Test
    public void startFillsTheDrawerAndPlaysTheSavedChannel() {
        // Index 2 is stored before start, so start must restore it and play that channel.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit().putInt("currentLiveIndex", 2).commit();
        MainActivity a = start();
        // The drawer holds one button per group plus the on-demand button as its last child.
        assertEquals(a.channelGroups.size() + 1, a.groupDrawer.getChildCount());
        assertEquals(a.channelGroups.get(0), ((Button) a.groupDrawer.getChildAt(0)).getText().toString());
        assertEquals("影视点播", ((Button) a.groupDrawer.getChildAt(a.channelGroups.size())).getText().toString());
        assertEquals(2, a.currentChannelIndex);
        assertEquals(url(a, 2), a.getActiveWebView().getUrl());
    }

    @Test
    public void upAndDownChangeTheChannelWrappingAndSaveIt() {
        MainActivity a = start();
        int last = a.channels.size() - 1;
        // Up from channel 0 wraps to the last channel and Down from the last wraps to 0. Each
        // change is saved.
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(last, a.currentChannelIndex);
        assertEquals(url(a, last), a.getActiveWebView().getUrl());
        assertEquals(last, saved());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, a.currentChannelIndex);
        assertEquals(url(a, 0), a.getActiveWebView().getUrl());
        assertEquals(0, saved());
    }

    @Test
    public void aSavedChannelPastTheListPlaysTheFirstAndAnEmptyListBreaksNoKeyOrButton() {
        // 99 lies past the list, so start falls back to channel 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0).edit().putInt("currentLiveIndex", 99).commit();
        MainActivity a = start();
        assertEquals(0, a.currentChannelIndex);
        assertEquals(url(a, 0), a.getActiveWebView().getUrl());
        // With the list emptied, none of these keys, buttons or action code 10 may throw, and
        // Centre must not open the drawer.
        a.channels.clear();
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(a.drawerVisible);
        a.findViewById(R.id.btnPlay).performClick();
        a.findViewById(R.id.btnFullscreen).performClick();
        new ActionClickListener(a, 10).onClick(null);
        // Menu, Right, Centre is expected to leave the menu closed.
        key(a, KeyEvent.KEYCODE_MENU);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(a.menuVisible);
        // Two Rights from refresh reach the fullscreen button, and Centre on it with no channels
        // leaves focus there.
        key(a, KeyEvent.KEYCODE_MENU);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.findViewById(R.id.btnFullscreen).isFocused());
    }

    @Test
    public void withTwoWebViewsTheNextChannelLoadsInTheOtherOne() {
        // With dual_webview on, the next channel must load in the view that was not active.
        settings().putBoolean("dual_webview", true).commit();
        MainActivity a = start();
        View first = a.getActiveWebView();
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertNotSame(first, a.getActiveWebView());
        assertEquals(url(a, 1), a.getActiveWebView().getUrl());
    }

    @Test
    public void withoutDirectChangeUpAndDownOpenTheDrawerOnTheNeighbour() {
        // With direct_channel_change off, Down opens the drawer on the next channel, labelled by
        // its 1-based number, while channel 0 keeps playing.
        settings().putBoolean("direct_channel_change", false).commit();
        MainActivity a = start();
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, a.currentChannelIndex);
        assertTrue(a.drawerVisible);
        assertEquals("2 " + a.channels.get(1).title, focused(a.channelList));
    }

    @Test
    public void leftAndRightSwitchTheSource() {
        MainActivity a = start();
        Channel channel = a.channels.get(0);
        // The channel data gives channel 0 two sources and channel 1 one.
        assertEquals(2, channel.urls.size());
        // Right steps to source 2 of 2, and a second Right wraps back to source 1, each time with
        // a toast.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(channel.urls.get(1), a.getActiveWebView().getUrl());
        assertEquals("切换到源 2/2", ShadowToast.getTextOfLatestToast());
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(channel.urls.get(0), a.getActiveWebView().getUrl());
        assertEquals("切换到源 1/2", ShadowToast.getTextOfLatestToast());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, a.channels.get(1).urls.size());
        // On a one-source channel, Left only shows a toast and keeps the URL.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("当前频道只有一个源", ShadowToast.getTextOfLatestToast());
        assertEquals(url(a, 1), a.getActiveWebView().getUrl());
    }

    @Test
    public void digitsPlayThatChannelThreeSecondsLater() {
        MainActivity a = start();
        // A digit shows "3." in white at once. The entry is taken after about 3000 ms: it has not
        // happened at 2900 ms, and by 3100 ms the 0-based channel 2 plays and is saved.
        key(a, KeyEvent.KEYCODE_3);
        assertEquals(View.VISIBLE, a.numberInputView.getVisibility());
        assertEquals("3.", a.numberInputView.getText().toString());
        assertEquals(0xFFFFFFFF, a.numberInputView.getCurrentTextColor());
        later(2900);
        assertEquals(0, a.currentChannelIndex);
        later(200);
        assertEquals(2, a.currentChannelIndex);
        assertEquals(url(a, 2), a.getActiveWebView().getUrl());
        assertEquals(2, saved());
        assertEquals(View.INVISIBLE, a.numberInputView.getVisibility());

        // 9 is past the channel count, so it shows in red. After the delay only a range toast
        // appears, the channel stays 2 and the buffer is cleared.
        key(a, KeyEvent.KEYCODE_9);
        assertEquals(0xFFFF0000, a.numberInputView.getCurrentTextColor());
        later(3000);
        assertEquals("超出频道范围 (最大: " + a.channels.size() + ")", ShadowToast.getTextOfLatestToast());
        assertEquals(2, a.currentChannelIndex);
        assertEquals(0, a.digitBuffer.length());
        assertEquals(View.INVISIBLE, a.numberInputView.getVisibility());
    }

    @Test
    public void theDrawerOpensOnTheCurrentChannelAndPlaysTheChosenOne() {
        MainActivity a = start();
        // Centre opens the group column and the detailed channel list, focused on the playing
        // channel.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, a.groupScroll.getVisibility());
        assertEquals(View.VISIBLE, a.channelDrawerDetailed.getVisibility());
        assertEquals("1 " + a.channels.get(0).title, focused(a.channelList));
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("2 " + a.channels.get(1).title, focused(a.channelList));
        // Left hides the channel list and focuses the playing channel's group.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.GONE, a.channelDrawerDetailed.getVisibility());
        assertEquals(a.channelGroups.get(0), focused(a.groupDrawer));
        // Down, Centre picks the second group, and its list opens on the group's first channel,
        // found by scanning channels in order.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        int firstOfGroup = 0;
        while (!a.channels.get(firstOfGroup).group.equals(a.channelGroups.get(1))) firstOfGroup++;
        assertEquals((firstOfGroup + 1) + " " + a.channels.get(firstOfGroup).title, focused(a.channelList));
        // Right plays the focused channel and closes the drawer.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(firstOfGroup, a.currentChannelIndex);
        assertEquals(url(a, firstOfGroup), a.getActiveWebView().getUrl());
        assertFalse(a.drawerVisible);
        assertEquals(View.GONE, a.groupScroll.getVisibility());
    }

    @Test
    public void backInTheChannelListFollowsDirectBack() {
        MainActivity a = start();
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        // With the default direct_back, Back closes the whole drawer; with it off, Back only
        // returns to the group column, on the first group.
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.drawerVisible);
        assertEquals(View.GONE, a.groupScroll.getVisibility());

        settings().putBoolean("direct_back", false).commit();
        MainActivity b = start();
        key(b, KeyEvent.KEYCODE_DPAD_CENTER);
        key(b, KeyEvent.KEYCODE_BACK);
        assertTrue(b.drawerVisible);
        assertEquals(View.GONE, b.channelDrawerDetailed.getVisibility());
        assertEquals(b.channelGroups.get(0), focused(b.groupDrawer));
    }

    @Test
    public void aTouchOpensTheDrawerWhichHidesAfterTenSecondsWithoutAKey() {
        MainActivity a = start();
        // A tap at 5,200 opens the drawer.
        tap(a, 5, 200);
        assertTrue(a.drawerVisible);
        // Each key restarts the 10-second hide delay, so after Down at 9000 ms the drawer still
        // shows at 9900 ms and is gone by 10100 ms.
        later(9000);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        later(9900);
        assertTrue(a.drawerVisible);
        later(200);
        assertFalse(a.drawerVisible);
        assertEquals(View.GONE, a.groupScroll.getVisibility());
    }

    @Test
    public void theMenuMovesWrappingAndActs() {
        MainActivity a = start();
        // M opens the menu on refresh. Left from the first button wraps to the timer button, and
        // Right wraps back.
        key(a, KeyEvent.KEYCODE_M);
        assertEquals(View.VISIBLE, a.menuOverlay.getVisibility());
        assertTrue(a.findViewById(R.id.btnRefresh).isFocused());
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(a.findViewById(R.id.btnTimer).isFocused());
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(a.findViewById(R.id.btnRefresh).isFocused());
        // Centre on refresh reloads the active view once and closes the menu.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, web(a.getActiveWebView()).getReloadInvocations());
        assertFalse(a.menuVisible);

        key(a, KeyEvent.KEYCODE_MENU);
        // Three Rights reach zoom in, which runs a script and keeps the menu open. Two more Rights
        // reach settings, which starts SettingsActivity and closes the menu.
        for (int i = 0; i < 3; i++) key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(web(a.getActiveWebView()).getLastEvaluatedJavascript().contains("zoomIn();"));
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.menuVisible);
    }

    @Test
    public void aTouchOpensTheMenuWhoseButtonsActAndATouchOutsideClosesIt() {
        MainActivity a = start();
        int height = a.getResources().getDisplayMetrics().heightPixels;
        // A tap 5 pixels above the bottom edge opens the menu, and a tap at mid-height is outside
        // it and closes both menus.
        tap(a, 100, height - 5);
        assertTrue(a.menuVisible);
        a.findViewById(R.id.btnZoomOut).performClick();
        assertTrue(web(a.getActiveWebView()).getLastEvaluatedJavascript().contains("zoomOut();"));
        a.findViewById(R.id.btnTimer).performClick();
        assertTrue(a.timerMenuVisible);
        tap(a, 100, height / 2f);
        assertFalse(a.menuVisible);
        assertFalse(a.timerMenuVisible);
        assertEquals(View.GONE, a.menuOverlay.getVisibility());
    }

    @Test
    public void theSleepTimerCountsDownAndEndsTheApp() {
        Harness.trapExit();
        MainActivity a = start();
        key(a, KeyEvent.KEYCODE_MENU);
        // Left from refresh reaches the timer button, whose submenu opens on the off entry. Down,
        // Centre then picks the next entry, which the 04:59 reading shows is 5 minutes.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(a.timerMenuVisible);
        assertTrue(a.findViewById(R.id.timerOff).isFocused());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(a.timerMenuVisible);
        assertFalse(a.menuVisible);
        assertEquals(View.VISIBLE, a.sleepTimerView.getVisibility());
        // The display already reads one second below the set time and drops once every 1000 ms.
        assertEquals("⏲ 04:59", a.sleepTimerView.getText().toString());
        later(1000);
        assertEquals("⏲ 04:58", a.sleepTimerView.getText().toString());
        try {
            // Within 300 more seconds the timer must end the app, seen as the trapped exit;
            // finishing the loop means it did not.
            for (int second = 0; second < 300; second++) later(1000);
            fail("the app did not end");
        } catch (SecurityException exit) {
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void turningTheSleepTimerOffHidesIt() {
        MainActivity a = start();
        a.findViewById(R.id.btnTimer).performClick();
        // timer10 sets 10 minutes. After idle and one second the display reads 09:58, two seconds
        // below 10:00.
        a.findViewById(R.id.timer10).performClick();
        Harness.idle();
        later(1000);
        assertEquals("⏲ 09:58", a.sleepTimerView.getText().toString());
        a.findViewById(R.id.btnTimer).performClick();
        // Off hides the display and shows a toast, and 700 seconds, more than 10 minutes, must
        // then pass without the app finishing.
        a.findViewById(R.id.timerOff).performClick();
        assertEquals(View.GONE, a.sleepTimerView.getVisibility());
        assertEquals("睡眠定时已关闭", ShadowToast.getTextOfLatestToast());
        for (int second = 0; second < 700; second++) later(1000);
        assertFalse(a.isFinishing());
    }

    @Test
    public void theOverlayHidesAfterEightSecondsAndBackTwiceExits() {
        Harness.trapExit();
        MainActivity a = start();
        // Opening and closing the drawer shows the channel overlay, which hides 8000 ms later.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, a.overlayText.getVisibility());
        assertTrue(a.overlayText.getText().toString().startsWith(a.channels.get(0).title));
        later(8000);
        assertEquals(View.GONE, a.overlayText.getVisibility());

        // Back with nothing open asks for a second Back. After 2000 ms that request has lapsed, so
        // the next Back only asks again and the one after it exits.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
        later(2000);
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        try {
            key(a, KeyEvent.KEYCODE_BACK);
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void volumeKeysChangeTheMusicVolume() {
        MainActivity a = start();
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Each volume key moves the music stream by one step: 5 up to 6, then down twice to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void actionCodesActOnThePlayerScreen() {
        MainActivity a = start();
        // Codes 0 to 2 each close a menu opened by toggleMenu, and code 3 also reloads the active
        // view.
        for (int code = 0; code <= 2; code++) {
            a.toggleMenu();
            new ActionClickListener(a, code).onClick(null);
            assertFalse(a.menuVisible);
        }
        a.toggleMenu();
        new ActionClickListener(a, 3).onClick(null);
        assertEquals(1, web(a.getActiveWebView()).getReloadInvocations());
        assertFalse(a.menuVisible);
        // Pairs of action code and minutes. sleepSecondsLeft holds minutes times 60, so code 4
        // gives 20 × 60 = 1200 and code 15 gives 0.
        int[][] timers = {{4, 20}, {5, 30}, {6, 45}, {7, 60}, {15, 0}, {16, 5}, {17, 10}};
        for (int[] timer : timers) {
            new ActionClickListener(a, timer[0]).onClick(null);
            assertEquals(timer[1] * 60, a.sleepSecondsLeft);
        }
        // The remaining codes act on webView1, replaced by a recorder. Code 9 taps with a down
        // then an up event. Codes 10 to 12 run the fullscreen, zoom-in and zoom-out scripts,
        // stepping zoom by 0.1. Code 13 opens settings, and code 14 toggles the timer menu.
        Harness.RecordingWebView view = new Harness.RecordingWebView(a);
        a.webView1 = view;
        new ActionClickListener(a, 9).onClick(null);
        assertEquals(MotionEvent.ACTION_DOWN, view.touches.get(0).getAction());
        assertEquals(MotionEvent.ACTION_UP, view.touches.get(1).getAction());
        new ActionClickListener(a, 10).onClick(null);
        assertTrue(view.scripts.get(0).contains("#player_pagefullscreen_yes_player"));
        new ActionClickListener(a, 11).onClick(null);
        assertTrue(view.scripts.get(1).contains("zoom + 0.1"));
        new ActionClickListener(a, 12).onClick(null);
        assertTrue(view.scripts.get(2).contains("zoom - 0.1"));
        new ActionClickListener(a, 13).onClick(null);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        boolean timerMenu = a.timerMenuVisible;
        new ActionClickListener(a, 14).onClick(null);
        assertEquals(!timerMenu, a.timerMenuVisible);
    }
}
