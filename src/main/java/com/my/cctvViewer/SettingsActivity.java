/*
 * Shows the preference screen defined in R.xml.settings, whose values are kept in the default
 * shared preferences.
 */
package com.my.cctvViewer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: the framework preference screen over the default preferences that
 * MainActivity reads when it starts.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
