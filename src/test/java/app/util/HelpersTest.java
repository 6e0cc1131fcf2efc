/*
 * Unit tests for small helpers, run under Robolectric. They cover the derived figures of the
 * default colour viewing model, ThemedResourcesKey equality, StartStopObserver's flag handling,
 * font callbacks reaching a TypefaceListener, and BackgroundTask's file writing. They also check
 * that PlatformTrustManager and PlatformHostnameVerifier answer exactly as the platform defaults
 * do. Trust results are compared as strings, so a pass, or a throw of the same class, counts as
 * agreement.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.lifecycle.Lifecycle;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lifecycle.ActiveState;
import app.lifecycle.StartStopObserver;
import app.viewer.PlatformHostnameVerifier;
import app.viewer.PlatformTrustManager;
import font.TypefaceListener;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void theDefaultViewingConditionsMatchThePublishedFigures() {
        ColorViewingModel model = ColorViewingModel.DEFAULT;
        // 0.184187 is ColorMath.backgroundLuminance() divided by 100; each tolerance matches the
        // number of digits its expected figure carries.
        assertEquals(0.184187f, model.backgroundRatio, 1e-5f);
        assertEquals(29.981f, model.achromaticWhite, 1e-3f);
        assertEquals(1.01692f, model.backgroundInduction, 1e-4f);
        assertEquals(1.01692f, model.chromaticInduction, 1e-4f);
        assertEquals(0.69f, model.surroundFactor, 1e-6f);
        // A zero delta requires exactly 1.0.
        assertEquals(1.0f, model.chromaticFactor, 0f);
        assertEquals(0.38848f, model.luminanceAdaptation, 1e-4f);
        assertEquals(0.78949f, model.luminanceAdaptationRoot, 1e-4f);
        assertEquals(1.90917f, model.lightnessExponent, 1e-4f);
        assertArrayEquals(new float[]{1.02117f, 0.98630f, 0.93396f}, model.rgbDiscount, 1e-4f);
    }

    @Test
    public void themedResourcesKeysAreEqualForTheSameResourcesAndTheme() {
        Context context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();
        Resources.Theme theme = resources.newTheme();
        // Keys are built twice from the same pair to check value equality rather than identity,
        // and matching hash codes alongside it, as map keys need.
        ThemedResourcesKey key = new ThemedResourcesKey(resources, theme);
        assertEquals(key, new ThemedResourcesKey(resources, theme));
        assertEquals(key.hashCode(), new ThemedResourcesKey(resources, theme).hashCode());
        assertEquals(new ThemedResourcesKey(resources, null), new ThemedResourcesKey(resources, null));
        Resources.Theme other = resources.newTheme();
        // Applying a style makes other differ from theme in content, not only in being a separate
        // object.
        other.applyStyle(android.R.style.Theme_Black, true);
        assertNotEquals(key, new ThemedResourcesKey(resources, other));
        // Null-theme keys are compared in both directions, so equals must handle a null theme on
        // either side without throwing.
        assertNotEquals(key, new ThemedResourcesKey(resources, null));
        assertNotEquals(new ThemedResourcesKey(resources, null), key);
        assertNotEquals(key, "key");
    }

    @Test
    public void startAndStopSetTheActiveStateAndOtherEventsLeaveIt() {
        ActiveState state = new ActiveState();
        StartStopObserver observer = new StartStopObserver(state);
        // A null LifecycleOwner is passed, so the observer must work from the event alone.
        observer.onStateChanged(null, Lifecycle.Event.ON_START);
        assertTrue(state.active);
        // ON_PAUSE and ON_RESUME must leave the flag as it was: true after start, and false after
        // stop.
        observer.onStateChanged(null, Lifecycle.Event.ON_PAUSE);
        assertTrue(state.active);
        observer.onStateChanged(null, Lifecycle.Event.ON_STOP);
        assertFalse(state.active);
        observer.onStateChanged(null, Lifecycle.Event.ON_RESUME);
        assertFalse(state.active);
    }

    @Test
    public void fontCallbacksReachTheListener() {
        // A two-slot array records the callbacks, because an anonymous class can capture only
        // effectively final locals.
        Object[] told = new Object[2];
        TypefaceListener listener = new TypefaceListener() {
            @Override
            public void onTypefaceLoaded(Typeface typeface) {
                told[0] = typeface;
            }

            @Override
            public void onTypefaceFailed(int reason) {
                told[1] = reason;
            }
        };
        // Kind 0 with a Typeface delivers it to onTypefaceLoaded, and ProgressUpdate with -3
        // delivers -3 to onTypefaceFailed; both are run synchronously on the test thread.
        new BackgroundTask(0, listener, Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, told[0]);
        new ProgressUpdate(listener, -3, 0).run();
        assertEquals(-3, told[1]);
    }

    @Test
    public void theLastKindWritesTheBytesToTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "written.bin");
        byte[] bytes = {9, 8, 7};
        // Kind 7 takes the file and the bytes and writes them, so reading the file back must give
        // {9, 8, 7}.
        new BackgroundTask(7, file, bytes).run();
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    /**
     * Unlike Runnable, this lets a lambda throw checked exceptions such as CertificateException.
     */
    private interface Check {
        void run() throws Exception;
    }

    /**
     * Returns a fixed marker when the check throws nothing, or else the exception's class name, so
     * two checks agree only on the same kind of result.
     */
    private static String outcome(Check check) {
        try {
            check.run();
            return "trusted";
        } catch (Exception refused) {
            return refused.getClass().getName();
        }
    }

    @Test
    public void trustChecksAnswerAsThePlatformsOwn() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        // Takes the factory's first manager, which is the one the wrapper also picks when that
        // first manager is X509.
        X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
        PlatformTrustManager manager = new PlatformTrustManager();
        assertArrayEquals(platform.getAcceptedIssuers(), manager.getAcceptedIssuers());
        // Two chains are tried: the first accepted issuer alone, and an empty chain. For each, the
        // platform's outcome must equal the wrapper's.
        for (X509Certificate[] chain : new X509Certificate[][]{{platform.getAcceptedIssuers()[0]}, {}}) {
            assertEquals(outcome(() -> platform.checkServerTrusted(chain, "RSA")), outcome(() -> manager.checkServerTrusted(chain, "RSA")));
            assertEquals(outcome(() -> platform.checkClientTrusted(chain, "RSA")), outcome(() -> manager.checkClientTrusted(chain, "RSA")));
        }
        // An empty server chain must fail with IllegalArgumentException rather than with a
        // certificate error.
        assertEquals("java.lang.IllegalArgumentException", outcome(() -> manager.checkServerTrusted(new X509Certificate[0], "RSA")));
        Certificate[] peer = {platform.getAcceptedIssuers()[0]};
        // A proxy session that answers only getPeerCertificates; every other method returns null.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? peer : null);
        // Only agreement is asserted, not whether example.com passes.
        assertEquals(HttpsURLConnection.getDefaultHostnameVerifier().verify("example.com", session),
                new PlatformHostnameVerifier().verify("example.com", session));
    }
}
