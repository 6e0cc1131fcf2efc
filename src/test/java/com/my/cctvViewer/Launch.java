/*
 * Drives the app the way a remote-control user would. It opens the launcher activity, replays the
 * steps from the keys property, and after each step prints a text summary of the screen and saves
 * a PNG. A stack of ActivityControllers mirrors the back stack, with current always the top
 * activity, and settle follows the activities the app starts or finishes. An exit trapped by
 * Harness ends every activity, and the next step relaunches the app. A showing dialog takes keys
 * and text ahead of the activity, and an arrow key that nothing handled moves focus as the view
 * root would.
 */
package com.my.cctvViewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: runs the app on Robolectric, the Android host here. `mvn -q test -Dtest=Launch
 * -Dkeys="DPAD_DOWN MENU DPAD_CENTER"` starts the launcher activity, sends each key (a KEYCODE_
 * name without its prefix), or `wait:S` (S seconds pass), `tap:X,Y` (a touch at those pixels) or
 * `text:T` (T typed into the focused field), and after each step prints the screen and saves it as
 * target/launch-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * The top of this stack is the live activity; the entries below it are paused and stopped, and
     * are kept for when the top one finishes.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Activity current;
    /**
     * Remembered between steps so that the same toast is printed only once.
     */
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        Harness.trapExit();
        // A TV box has no touch screen: its windows start out of touch mode, and it has a system WebView.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.versionName = "119.0.6045.193";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity explicitly, which open needs.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open(launch);
        show(0, "start");
        // With no keys property, only the start screen is printed and saved, as step 0.
        String keys = System.getProperty("keys", "").trim();
        int step = 0;
        boolean exited = false;
        for (String key : keys.isEmpty() ? new String[0] : keys.split("\\s+")) {
            try {
                // After a trapped exit, the app starts afresh from its launcher before this key is
                // sent, as a relaunch would.
                if (exited) {
                    exited = false;
                    open(launch);
                }
                send(key);
                settle();
            } catch (RuntimeException e) {
                Throwable exit = e;
                // Walks the cause chain to find the SecurityException from Harness.trapExit; any
                // other exception is rethrown and fails the run.
                while (!(exit instanceof SecurityException)) {
                    if ((exit = exit.getCause()) == null) throw e;
                }
                System.out.println("== step " + (step + 1) + " (" + key + "): the app exited, " + exit.getMessage() + "; the next key starts it again");
                // The process ended: its activities go with it, and so do their pending tasks.
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                // The step number still advances, even though no screen is shown for this step.
                step++;
                exited = true;
                continue;
            }
            show(++step, key);
        }
    }

    private void send(String key) {
        if (key.startsWith("wait:")) {
            // Only the main looper's clock moves; background threads get no extra real time during
            // a wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(key.substring(5))));
            return;
        }
        if (key.startsWith("tap:")) {
            // A tap goes to the activity even while a dialog shows; settle runs the looper
            // afterwards.
            String[] xy = key.substring(4).split(",");
            long t = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                current.dispatchTouchEvent(MotionEvent.obtain(t, t, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
            }
            return;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Text and keys go to the latest dialog while it shows, and otherwise to the current
        // activity's window.
        boolean toDialog = dialog != null && dialog.isShowing();
        if (key.startsWith("text:")) {
            // The focused view must exist and be an EditText; otherwise the setText line throws.
            View focus = (toDialog ? dialog.getWindow() : current.getWindow()).getDecorView().findFocus();
            ((EditText) focus).setText(key.substring(5));
            return;
        }
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        long t = SystemClock.uptimeMillis();
        // Both events carry one timestamp and a repeat count of zero, so the pair is a single
        // press.
        KeyEvent down = new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0);
        KeyEvent up = new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0);
        View root = toDialog ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
        // As the view root does out of touch mode: a window with no focus gives it to its first
        // focusable view, and an arrow key that nothing took moves the focus that way.
        if (root.findFocus() == null) root.restoreDefaultFocus();
        // Only the down event's result decides whether the key was handled.
        boolean handled = toDialog ? dialog.dispatchKeyEvent(down) : current.dispatchKeyEvent(down);
        if (toDialog) dialog.dispatchKeyEvent(up);
        else current.dispatchKeyEvent(up);
        // Non-arrow keys map to 0 and never move focus.
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focus = root.findFocus();
        // Focus moves only when the key went unhandled, which leaves any arrow handling of the
        // app's own in charge.
        if (!handled && direction != 0 && focus != null && focus.focusSearch(direction) != null) {
            focus.focusSearch(direction).requestFocus(direction);
        }
    }

    // Gives the main looper 0.2 s (frames included) and background threads their turn, and follows
    // an activity that the app opened.
    private void settle() throws Exception {
        // Ten rounds of 30 ms of real sleep plus 20 ms of looper time give 0.2 s of app time and
        // about 0.3 s of real time per settle.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        current = stack.peek().get(); // a recreated activity is a new one
        // Reading the next started intent consumes it, so each started activity is opened only
        // once.
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next != null) {
            // The starting activity is paused and stopped. It is popped and destroyed only if it
            // has also finished; otherwise it waits below the new one for back.
            stack.peek().pause().stop();
            if (current.isFinishing()) stack.pop().destroy();
            open(next);
        } else if (current.isFinishing() && stack.size() > 1) {
            stack.pop().pause().stop().destroy();
            current = stack.peek().restart().resume().get();
            System.out.println("== back to " + current.getClass().getSimpleName());
            // Settling again lets the revealed activity follow its own next start or finish.
            settle();
        }
    }

    private void open(Intent intent) throws Exception {
        // The intent needs an explicit component; an intent that names none fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== opened " + type.getSimpleName());
        // setup takes the new activity through create, start and resume and makes it visible;
        // settle then follows whatever it starts.
        stack.push(Robolectric.buildActivity(type, intent).setup());
        current = stack.peek().get();
        settle();
    }

    private void show(int step, String key) throws Exception {
        StringBuilder out = new StringBuilder("== step " + step + " (" + key + "): " + current.getClass().getSimpleName());
        if (current instanceof MainActivity) {
            MainActivity main = (MainActivity) current;
            if (!main.channels.isEmpty()) {
                // The channel number is printed counting from 1, and without dual web views the
                // active one is printed as webView1.
                out.append("\nchannel: ").append(main.currentChannelIndex + 1).append(' ').append(main.channels.get(main.currentChannelIndex).title)
                        .append("\nactive web view: webView").append(main.dualWebView ? main.activeWebIndex : 1).append(" loaded ").append(main.getActiveWebView().getUrl());
            }
            out.append("\nvisible:");
            // names and panels are parallel arrays: entry i of one labels entry i of the other, so
            // both must change together.
            String[] names = {"drawer", "channel list", "menu", "timer menu", "on-demand", "loading", "overlay", "sleep timer", "digits"};
            View[] panels = {main.groupScroll, main.channelDrawerDetailed, main.menuOverlay, main.timerMenu, main.vodContainer, main.loadingOverlay, main.overlayText, main.sleepTimerView, main.numberInputView};
            for (int i = 0; i < names.length; i++) {
                if (panels[i].getVisibility() == View.VISIBLE) out.append(' ').append(names[i]).append(',');
            }
            // A uiMode of 2 adds the vodWebView URL and currentPage to the summary.
            if (main.uiMode == 2) out.append("\non-demand page: ").append(main.vodWebView.getUrl()).append(" (").append(main.currentPage).append(')');
            out.append("\ndigits: ").append(main.numberInputView.getText()).append("\noverlay: ").append(String.valueOf(main.overlayText.getText()).replace('\n', ' '))
                    .append("\nsleep timer: ").append(main.sleepTimerView.getText()).append("\ncore: ").append(main.coreText.getText());
        } else {
            out.append("\ntexts: ").append(texts(current.getWindow().getDecorView(), new ArrayList<>()));
        }
        View focus = current.getWindow().getDecorView().findFocus();
        // For a focused ListView, the selected row is printed instead of the whole list.
        if (focus instanceof ListView) focus = ((ListView) focus).getSelectedView();
        if (focus != null) out.append("\nfocus: ").append(texts(focus, new ArrayList<>()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\ndialog: ").append(texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
            View dialogFocus = dialog.getWindow().getDecorView().findFocus();
            if (dialogFocus != null) out.append("\ndialog focus: ").append(texts(dialogFocus, new ArrayList<>()));
        }
        Toast toast = ShadowToast.getLatestToast();
        // Toasts are compared by identity with the one seen at the last step, so a new toast with
        // the same text still prints.
        if (toast != null && toast != lastToast) out.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
        lastToast = toast;
        System.out.println(out);
        // A dialog is drawn only while it shows.
        save(step, dialog != null && dialog.isShowing() ? dialog : null);
    }

    private static List<String> texts(View view, List<String> found) {
        // Skips invisible and gone views along with all their children. Texts are gathered
        // depth-first, so a checked CheckBox labelled Wi-Fi adds "(on)" and then "Wi-Fi".
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof Checkable) found.add(((Checkable) view).isChecked() ? "(on)" : "(off)");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) found.add(String.valueOf(((TextView) view).getText()).replace('\n', ' '));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    // Draws the window, and a dialog over its centre, into target/launch-N.png.
    private void save(int step, Dialog dialog) throws Exception {
        View root = current.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog: a 400×300 dialog over the 960×540 window is drawn at (280, 120).
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // The path is relative to the working directory, and a repeated step number overwrites the
        // earlier file.
        File file = new File("target/launch-" + step + ".png");
        try (FileOutputStream png = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screen: " + file);
    }
}
