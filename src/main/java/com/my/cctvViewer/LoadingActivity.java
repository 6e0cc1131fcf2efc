/*
 * Decides at start which core source to install from. A copy in the external TBSFile folder gives
 * the argument "0"; otherwise the SDK-matched file in the files folder gives "1". When that file
 * is absent, the activity hands off to DownloadActivity with a URL built from the x5_core_url
 * preference and finishes. Otherwise it runs BackgroundTask kind 3 on a new thread with the chosen
 * argument.
 */
package com.my.cctvViewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.File;

import app.util.BackgroundTask;

/**
 * Installs the X5 core from a local file, or sends the user to download it first.
 */
public class LoadingActivity extends Activity {

    // Android 5.0 and later take the 046007 core, older systems the 045738 one.
    public static boolean supportsNewCore() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // "0": the copy that was put in the external TBSFile folder; "1": the one in the files folder
        File tbsDir = getApplicationContext().getExternalFilesDir("TBSFile");
        // getExternalFilesDir can return null when external storage is unavailable, and that case
        // counts as no external copy; the external check always looks for the 045738 name,
        // whatever the SDK level.
        String coreArg = tbsDir != null && new File(tbsDir, "045738_x5.tbs.apk").exists() ? "0" : "1";
        if ("1".equals(coreArg)) {
            String fileName = supportsNewCore() ? "046007_x5.tbs_.apk" : "045738_x5.tbs_.apk";
            if (!new File(getFilesDir(), fileName).exists()) {
                String folder = PreferenceManager.getDefaultSharedPreferences(this).getString("x5_core_url", "");
                startActivity(new Intent(this, DownloadActivity.class).putExtra("url", folder + "/" + fileName));
                finish();
                // Returning here keeps the install thread from starting before the file exists.
                return;
            }
        }
        new Thread(new BackgroundTask(3, this, coreArg)).start();
    }
}
