/*
 * Test helpers that drive the app on Robolectric's paused main looper. trapExit turns System.exit
 * calls from app code into a SecurityException. start builds MainActivity and waits for its
 * channel list. The input helpers dispatch key or touch pairs and then drain the looper.
 * RecordingWebView and answering supply objects that record calls or answer a single method
 * instead of doing real work.
 */
package com.my.cctvViewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * What the tests and the start share.
 */
final class Harness {
    private Harness() {
    }

    // The app ends itself with System.exit: from its own code that throws instead, so the JVM lives on.
    static void trapExit() {
        // An existing security manager is left in place, so a second call changes nothing.
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission keeps the manager from blocking anything but the exits
            // below.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Only an exit with an app.viewer class or MainActivity on the current stack
                // throws; an exit from the test runner or other code goes ahead.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("app.viewer.") || frame.getClassName().equals(MainActivity.class.getName())) {
                        throw new SecurityException("System.exit(" + status + ")");
                    }
                }
            }
        });
    }

    // The player screen, once its playlist has loaded.
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor keeps draining the main looper until channels is non-empty; if 5 s pass first,
        // the activity is returned anyway.
        waitFor(() -> !activity.channels.isEmpty());
        return activity;
    }

    static SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    // Runs the main looper until done holds, while background threads work; 5 s at the most.
    static void waitFor(BooleanSupplier done) {
        // 500 rounds of 10 ms of real sleep make up the 5 s cap. The loop ends silently on
        // timeout, so callers must check the condition themselves when it matters.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    static void idle() {
        // idle runs only tasks that are already due, whereas later advances the looper clock so
        // that delayed posts run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void key(Activity activity, int code) {
        // Down, then up, then idle, so that handlers posted by the key run before the caller
        // checks anything.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    static void tap(Activity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share one timestamp, so the pair reads as an instant tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static String focused(View root) {
        View focus = root.findFocus();
        // Returns a TextView's text, or String.valueOf the view otherwise, which is "null" when
        // nothing has focus.
        return focus instanceof TextView ? ((TextView) focus).getText().toString() : String.valueOf(focus);
    }

    // The system WebView that an X5 WebView runs on here, as Robolectric records it.
    static ShadowWebView web(WebView view) {
        // Assumes view.getView() is a system WebView, which holds when X5 runs on the system one,
        // as it does here.
        return shadowOf((android.webkit.WebView) view.getView());
    }

    // An X5 WebView that keeps the scripts it is given and the keys and touches it gets; the system WebView
    // that it would run on has no size here, and keeps only the last script.
    static final class RecordingWebView extends WebView {
        final List<String> scripts = new ArrayList<>();
        final List<ValueCallback<String>> callbacks = new ArrayList<>();
        final List<MotionEvent> touches = new ArrayList<>();
        final List<KeyEvent> keys = new ArrayList<>();

        RecordingWebView(Context context) {
            super(context);
            // A fixed 960×540 layout gives this view a size even though the underlying system
            // WebView has none.
            layout(0, 0, 960, 540);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Nothing runs; the callback is kept so that a test can answer it later.
            scripts.add(script);
            callbacks.add(callback);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            keys.add(event);
            return true;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // A copy is kept because the dispatcher may recycle the event after this returns;
            // returning true marks the event consumed.
            touches.add(MotionEvent.obtain(event));
            return true;
        }
    }

    // An object of an interface that answers one call; its other calls answer null.
    static <T> T answering(Class<T> type, String method, Object answer) {
        // Methods are matched by name alone, whatever their arguments. Any other method that
        // returns a primitive fails with NullPointerException, because null cannot be unboxed.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, called, args) -> called.getName().equals(method) ? answer : null));
    }
}
