/*
 * Packs one of several deferred jobs into a Runnable so that one class can be posted to a handler
 * or run on a worker thread. The value of kind picks the job, and target and payload are cast to
 * whatever that job expects. The download job (kind 1) streams a URL into the activity's files
 * directory and posts ProgressUpdate objects as it goes. On failure it posts a new BackgroundTask
 * of kind 2, so the error is shown from the handler. The other kinds deliver a loaded typeface,
 * install a local core file through QbSdk, tap a web view's centre, finish a page load in
 * MainActivity, or write bytes to a file.
 */
package app.util;

import android.graphics.Typeface;
import android.view.View;

import com.my.cctvViewer.DownloadActivity;
import com.my.cctvViewer.LoadingActivity;
import com.my.cctvViewer.MainActivity;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.viewer.PageClient;
import font.TypefaceListener;
import listener.TbsCoreListener;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch of run. Kinds 0 to 6 have their own cases, and every other value,
     * negatives included, falls through to the file write.
     */
    public final int kind;
    /**
     * Cast in run to the type the chosen kind needs, so a mismatched pair fails with
     * ClassCastException only when the task runs.
     */
    public final Object target;
    public final Object payload;

    public BackgroundTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each kind runs a different deferred action on target with payload.
        switch (kind) {
            case 0:
                ((TypefaceListener) target).onTypefaceLoaded((Typeface) payload);
                return;
            case 1:
                DownloadActivity downloadActivity = (DownloadActivity) target;
                String url = (String) payload;
                InputStream input = null;
                FileOutputStream output = null;
                HttpURLConnection conn = null;
                try {
                    // The response code decides whether anything is written; a non-200 answer is
                    // turned into an exception so it takes the same failure path below.
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.connect();
                    if (conn.getResponseCode() == 200) {
                        // getContentLength gives -1 when the length is unknown, and the fileLength
                        // > 0 check below then skips progress posts instead of dividing by it.
                        int fileLength = conn.getContentLength();
                        input = new BufferedInputStream(conn.getInputStream());
                        String fName = url.substring(url.lastIndexOf('/') + 1);
                        output = new FileOutputStream(new File(downloadActivity.getFilesDir(), fName));
                        byte[] data = new byte[8192];
                        long total = 0;
                        while (true) {
                            int count = input.read(data);
                            if (count == -1) {
                                output.flush();
                                // Completion is posted only when the stream reaches its end, after
                                // the flush.
                                downloadActivity.handler.post(new DeferredAction(2, downloadActivity));
                                break;
                            } else if (downloadActivity.cancelled) {
                                break;
                            } else {
                                total += (long) count;
                                if (fileLength > 0) {
                                    // The percentage is computed in long so large totals don't
                                    // overflow: 4096 bytes of 8192 gives 100*4096/8192 = 50. Mode
                                    // 1 routes the ProgressUpdate to the progress bar.
                                    downloadActivity.handler.post(new ProgressUpdate(downloadActivity, (int) ((100 * total) / ((long) fileLength)), 1));
                                }
                                output.write(data, 0, count);
                            }
                        }
                        // Close failures on the success path are ignored, and the connection is
                        // still disconnected after the try.
                        try {
                            output.close();
                            input.close();
                        } catch (Exception ignored) {
                        }
                    } else {
                        throw new Exception("Server returned HTTP " + conn.getResponseCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception becomes the payload of a kind-2 task, which is posted so that
                    // the message and retry button are set from the handler.
                    downloadActivity.handler.post(new BackgroundTask(2, downloadActivity, e));
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception ignored) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                        return;
                    }
                    return;
                } catch (Throwable failure) {
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception ignored) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                    throw failure;
                }
                conn.disconnect();
                return;
            case 2:
                DownloadActivity failedDownload = (DownloadActivity) target;
                Exception error = (Exception) payload;
                // A failure that arrives after cancelled is set changes nothing on screen.
                if (!failedDownload.cancelled) {
                    failedDownload.statusText.setText("下载失败: " + error.getMessage());
                    failedDownload.retryButton.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 3:
                LoadingActivity loadingActivity = (LoadingActivity) target;
                String coreArg = (String) payload;
                String filePath;
                int coreVersion;
                // coreArg selects the core file and is then reused to hold its full path. "0"
                // takes the older file from the external TBSFile directory; the other branches use
                // the internal files directory.
                if ("0".equals(coreArg)) {
                    filePath = loadingActivity.getApplicationContext().getExternalFilesDir("TBSFile").getPath();
                    coreVersion = 45738;
                    coreArg = filePath + "/045738_x5.tbs.apk";
                } else if (LoadingActivity.supportsNewCore() && "1".equals(coreArg) || "2".equals(coreArg)) {
                    filePath = loadingActivity.getApplicationContext().getFilesDir().getPath();
                    coreVersion = 46007;
                    coreArg = filePath + "/046007_x5.tbs_.apk";
                } else {
                    filePath = loadingActivity.getApplicationContext().getFilesDir().getPath();
                    coreVersion = 45738;
                    coreArg = filePath + "/045738_x5.tbs_.apk";
                }
                // Each branch pairs a version number with its file path, and both go to
                // installLocalTbsCore. The listener, built with 28 and the activity, is registered
                // only after that call returns.
                QbSdk.installLocalTbsCore(loadingActivity.getApplicationContext(), coreVersion, coreArg);
                QbSdk.setTbsListener(new TbsCoreListener(28, loadingActivity));
                return;
            case 4:
                // Only payload is used. The tap lands at the view's centre, for example (960, 540)
                // for a 1920x1080 view.
                WebView webView = (WebView) payload;
                MainActivity.simulateTap(webView, ((float) webView.getWidth()) / 2.0f, ((float) webView.getHeight()) / 2.0f);
                return;
            case 5:
                PageClient pageClient = (PageClient) target;
                WebView webView2 = (WebView) payload;
                MainActivity mainActivity = pageClient.activity;
                View view = mainActivity.loadingOverlay;
                // The loading overlay is hidden whichever view reported. Visibility is changed
                // only when the reporting view is the active one, so a report from the inactive
                // view cannot reveal it.
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    mainActivity.loadingOverlay.setVisibility(View.GONE);
                }
                if (webView2 == mainActivity.getActiveWebView()) {
                    if (mainActivity.dualWebView) {
                        // In dual mode the inactive view is hidden and loaded with about:blank, so
                        // only the active index keeps its page.
                        if (mainActivity.activeWebIndex == 0) {
                            mainActivity.webView0.setVisibility(View.VISIBLE);
                            mainActivity.webView1.setVisibility(View.GONE);
                            mainActivity.webView1.loadUrl("about:blank");
                        } else {
                            mainActivity.webView1.setVisibility(View.VISIBLE);
                            mainActivity.webView0.setVisibility(View.GONE);
                            mainActivity.webView0.loadUrl("about:blank");
                        }
                    } else {
                        webView2.setVisibility(View.VISIBLE);
                    }
                    // Navigation is unlocked only when the active view reports, so it stays locked
                    // while the other view's report is handled.
                    mainActivity.navigationLocked = false;
                }
                // The overlay shows a 1-based channel number before the title, so index 0 titled
                // News gives "1 News". It is shown even when the report came from the inactive
                // view.
                mainActivity.showChannelOverlay((mainActivity.currentChannelIndex + 1) + " " + mainActivity.channels.get(mainActivity.currentChannelIndex).title, mainActivity.overlaySubtitle);
                return;
            // Same steps as kind 5: the activity comes from the PageClient in target, and the
            // reporting view comes from payload.
            case 6:
                PageClient pageClient2 = (PageClient) target;
                WebView webView3 = (WebView) payload;
                MainActivity mainActivity2 = pageClient2.activity;
                View view2 = mainActivity2.loadingOverlay;
                if (view2 != null && view2.getVisibility() == View.VISIBLE) {
                    mainActivity2.loadingOverlay.setVisibility(View.GONE);
                }
                if (webView3 == mainActivity2.getActiveWebView()) {
                    if (mainActivity2.dualWebView) {
                        if (mainActivity2.activeWebIndex == 0) {
                            mainActivity2.webView0.setVisibility(View.VISIBLE);
                            mainActivity2.webView1.setVisibility(View.GONE);
                            mainActivity2.webView1.loadUrl("about:blank");
                        } else {
                            mainActivity2.webView1.setVisibility(View.VISIBLE);
                            mainActivity2.webView0.setVisibility(View.GONE);
                            mainActivity2.webView0.loadUrl("about:blank");
                        }
                    } else {
                        webView3.setVisibility(View.VISIBLE);
                    }
                    mainActivity2.navigationLocked = false;
                }
                mainActivity2.showChannelOverlay((mainActivity2.currentChannelIndex + 1) + " " + mainActivity2.channels.get(mainActivity2.currentChannelIndex).title, mainActivity2.overlaySubtitle);
                return;
            default:
                // Every other kind ends here: target is the destination file and payload holds the
                // bytes, which are written in full and replace any old content.
                File file = (File) this.target;
                byte[] bytes = (byte[]) this.payload;
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    Throwable writeError = null;
                    try {
                        fos.write(bytes);
                    } catch (Throwable writeFailure) {
                        writeError = writeFailure;
                        throw writeFailure;
                    } finally {
                        // When the write failed, a close failure is attached to the write error
                        // through addSuppressed, looked up by reflection. It is dropped if that
                        // lookup or call fails, and the write error itself is rethrown.
                        if (writeError != null) {
                            try {
                                fos.close();
                            } catch (Throwable closeError) {
                                try {
                                    Throwable.class.getDeclaredMethod("addSuppressed", new Class[]{Throwable.class}).invoke(writeError, new Object[]{closeError});
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            fos.close();
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from opening, writing or closing are only printed, so the caller
                    // gets no signal that the file was not written.
                    e.printStackTrace();
                    return;
                }
                return;
        }
    }
}
