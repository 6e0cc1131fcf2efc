/*
 * Shows the core download screen and wires its download and retry buttons to one shared
 * DownloadClickListener, built with this activity and the Intent's "url" extra. The views, the
 * main-thread handler and the cancelled flag are public fields so that the listener can reach
 * them.
 */
package com.my.cctvViewer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.viewer.DownloadClickListener;

/**
 * Downloads the X5 core file named by the Intent's "url" into the files folder.
 */
public class DownloadActivity extends Activity {
    /**
     * Volatile, so a thread other than the main one sees the true value set in onDestroy without
     * any locking.
     */
    public volatile boolean cancelled = false;
    public ProgressBar progressBar;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextView statusText;
    public Button retryButton;
    public View downloadPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);
        retryButton = findViewById(R.id.retryButton);
        downloadPrompt = findViewById(R.id.downloadPrompt);
        // A missing "url" extra passes null to the listener.
        DownloadClickListener listener = new DownloadClickListener(this, getIntent().getStringExtra("url"));
        findViewById(R.id.downloadButton).setOnClickListener(listener);
        retryButton.setOnClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        cancelled = true;
        super.onDestroy();
    }
}
