/*
 * Checks the settings screen and how the player uses it, under Robolectric. One test opens
 * SettingsActivity from the player and checks the stored defaults. It flips each switch by
 * clicking its list row and confirms the values survive recreating the screen. The other test
 * commits preferences through Harness.settings() before start(), so MainActivity reads them when
 * it is created.
 */
package com.my.cctvViewer;

import static com.my.cctvViewer.Harness.key;
import static com.my.cctvViewer.Harness.settings;
import static com.my.cctvViewer.Harness.start;
import static com.my.cctvViewer.Harness.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theScreenOpensFromTheMenuAndKeepsEachSetting() {
        MainActivity main = start();
        main.findViewById(R.id.btnExit).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
        SettingsActivity screen = controller.get();
        Harness.idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        // These asserts fail if the screen has not written its defaults, because getString with a
        // null fallback returns null for an unwritten key.
        assertEquals("1", prefs.getString("text_size", null));
        assertEquals("", prefs.getString("x5_core_url", null));
        String[] switches = {"direct_channel_change", "direct_back", "dual_webview", "show_loading_overlay", "sys_webview"};
        // defaults[i] pairs with switches[i]; each click must flip that value, and the recreated
        // screen must then show the flipped value.
        boolean[] defaults = {true, true, false, false, true};
        ListView list = screen.getListView();
        for (int i = 0; i < switches.length; i++) {
            TwoStatePreference preference = (TwoStatePreference) screen.findPreference(switches[i]);
            assertEquals(defaults[i], preference.isChecked());
            // performItemClick needs a row position, so the adapter rows are scanned by identity
            // until the preference is found.
            int row = 0;
            while (list.getItemAtPosition(row) != preference) row++;
            list.performItemClick(null, row, row);
            assertEquals(!defaults[i], prefs.getBoolean(switches[i], defaults[i]));
        }
        ((ListPreference) screen.findPreference("text_size")).setValue("3");

        // recreate() builds a new instance from the same controller, so these values must come
        // back from storage.
        SettingsActivity again = controller.recreate().get();
        assertEquals("3", ((ListPreference) again.findPreference("text_size")).getValue());
        for (int i = 0; i < switches.length; i++) {
            assertEquals(!defaults[i], ((TwoStatePreference) again.findPreference(switches[i])).isChecked());
        }
    }

    @Test
    public void thePlayerScreenActsOnTheSettingsWhenItOpensAgain() {
        MainActivity before = start();
        // With default settings, dual_webview is false and webView0 is destroyed; the second
        // start() below, with dual_webview on, keeps it.
        assertTrue(web(before.webView0).wasDestroyCalled());
        settings().putString("text_size", "3").putBoolean("direct_channel_change", false)
                .putBoolean("dual_webview", true).putBoolean("show_loading_overlay", true).commit();
        MainActivity a = start();
        // A text_size of "3" gives a 30f text size on the first drawer button.
        assertEquals(30f, ((Button) a.groupDrawer.getChildAt(0)).getTextSize(), 0f);
        assertFalse(web(a.webView0).wasDestroyCalled());
        assertEquals(View.VISIBLE, a.loadingOverlay.getVisibility());
        assertEquals("直播：1 " + a.channels.get(0).title, a.loadingText.getText().toString());
        // With direct_channel_change off, DPAD_DOWN keeps channel index 0 and opens the drawer
        // instead.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, a.currentChannelIndex);
        assertTrue(a.drawerVisible);
    }
}
