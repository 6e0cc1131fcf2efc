/*
 * Exercises how the player handles the X5 browser core under Robolectric. The tests cover a prompt
 * when no core is installed, status text driven by SDK init results, LoadingActivity installing a
 * core file it finds on disk, and DownloadActivity fetching a missing core from a local HTTP
 * server. Screens hand off through started-activity intents, which started() reads. Install state
 * passes through the x5_installed_success and sys_webview preferences.
 */
package com.my.cctvViewer;

import static com.my.cctvViewer.Harness.settings;
import static com.my.cctvViewer.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.TbsListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.viewer.PageClient;
import app.viewer.SdkInitCallback;
import listener.TbsCoreListener;

@RunWith(RobolectricTestRunner.class)
public class X5CoreTest {
    /**
     * Name the core is saved under in the app files dir; the download url is the configured folder
     * plus "/" plus this name.
     */
    private static final String CORE = "046007_x5.tbs_.apk";

    /**
     * Returns the class name of the next activity started by the given one, or null if none; each
     * call consumes that intent from the shadow's queue.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates missing parent folders, such as TBSFile under the external files dir, before
        // writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    @Test
    public void withoutACoreThePlayerOffersToInstallOneOrToUseTheSystemWebView() {
        // With sys_webview off and no install flag, the player shows a non-cancelable dialog; its
        // positive button opens LoadingActivity and finishes the player.
        settings().putBoolean("sys_webview", false).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("内核安装提示", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(LoadingActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = controller.get();
        // Until a choice is made webView1 has no client; the negative button stores sys_webview
        // true, and the controller then holds a new activity whose webView1 uses PageClient.
        assertNull(first.webView1.getWebViewClient());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Harness.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("sys_webview", false));
        assertNotSame(first, controller.get());
        assertTrue(controller.get().webView1.getWebViewClient() instanceof PageClient);
    }

    @Test
    public void withACoreThePlayerShowsWhatTheX5SdkReports() {
        settings().putBoolean("sys_webview", false).putBoolean("x5_installed_success", true).commit();
        MainActivity a = Harness.start();
        assertEquals("内核：腾讯 X5 (正在初始化...)", a.coreText.getText().toString());
        // The callback is driven directly: true sets x5Ready and shows the running status, false
        // clears it and shows the repair hint.
        new SdkInitCallback(a).onViewInitFinished(true);
        Harness.idle();
        assertTrue(a.x5Ready);
        assertEquals("内核：腾讯 X5 v0 (运行中)", a.coreText.getText().toString());
        new SdkInitCallback(a).onViewInitFinished(false);
        Harness.idle();
        assertFalse(a.x5Ready);
        assertEquals("内核：X5 初始化失败，点击状态尝试修复", a.coreText.getText().toString());
    }

    @Test
    public void loadingInstallsTheCoreFileItFindsAndReturnsToThePlayer() throws Exception {
        // The same steps run for a core in external TBSFile and for one named CORE in internal
        // files; for these four bytes the install reports failure, so LoadingActivity returns to
        // the player with an error toast and no install flag.
        for (File core : new File[]{new File(RuntimeEnvironment.getApplication().getExternalFilesDir("TBSFile"), "045738_x5.tbs.apk"),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), CORE)}) {
            write(core, new byte[]{'P', 'K', 3, 4});
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            waitFor(loading::isFinishing);
            assertEquals(MainActivity.class.getName(), started(loading));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("X5 内核安装失败，错误码："));
            assertFalse(PreferenceManager.getDefaultSharedPreferences(loading).getBoolean("x5_installed_success", false));
            core.delete();
        }
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // A success code sets x5_installed_success and sends LoadingActivity back to MainActivity.
        new TbsCoreListener(28, loading).onInstallFinish(TbsListener.ErrorCode.DOWNLOAD_INSTALL_SUCCESS);
        Harness.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(loading).getBoolean("x5_installed_success", false));
        assertEquals(MainActivity.class.getName(), started(loading));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void aMissingCoreIsDownloadedFromTheSetFolderWithARetry() throws Exception {
        byte[] core = new byte[100_000];
        Arrays.fill(core, (byte) 7);
        // One-element array so the handler sees the later change; false answers 404 with no body
        // (length -1), true sends all 100000 bytes.
        boolean[] serving = {false};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x5/" + CORE, exchange -> {
            exchange.sendResponseHeaders(serving[0] ? 200 : 404, serving[0] ? core.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (serving[0]) body.write(core);
            }
        });
        server.start();
        try {
            // Port 0 lets the system choose a free port, read back here to build the folder url.
            settings().putString("x5_core_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/x5").commit();
            LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            // With a folder set and no core file, LoadingActivity hands off to DownloadActivity,
            // passing the folder plus CORE as the url extra.
            Intent download = shadowOf(loading).getNextStartedActivity();
            assertTrue(loading.isFinishing());
            assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/x5/" + CORE, download.getStringExtra("url"));

            DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
            activity.findViewById(R.id.downloadButton).performClick();
            assertEquals(View.GONE, activity.downloadPrompt.getVisibility());
            waitFor(() -> activity.retryButton.getVisibility() == View.VISIBLE);
            assertEquals("下载失败: Server returned HTTP 404", activity.statusText.getText().toString());

            serving[0] = true;
            // Once serving is on, the retry succeeds: progress reaches 100, files/CORE holds the
            // exact bytes, and LoadingActivity is reopened.
            activity.retryButton.performClick();
            waitFor(activity::isFinishing);
            assertEquals(100, activity.progressBar.getProgress());
            assertTrue(Arrays.equals(core, Files.readAllBytes(new File(activity.getFilesDir(), CORE).toPath())));
            assertEquals(LoadingActivity.class.getName(), started(activity));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server bound.
            server.stop(0);
        }
    }
}
