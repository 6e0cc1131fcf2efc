/*
 * An X509TrustManager that passes every call to the first X509 manager of the default
 * TrustManagerFactory. That manager is built once and shared by all instances, so certificate
 * checks throw or return exactly as the platform's manager does.
 */
package app.viewer;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Every method is passed to the platform default X509 trust manager.
 */
public final class PlatformTrustManager implements X509TrustManager {
    /**
     * This is built when the class loads. If it fails, the first use of this class throws an
     * initialization error.
     */
    private static final X509TrustManager PLATFORM_MANAGER = platformTrustManager();

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is used, and any others are ignored.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // Factory failures are rethrown unchecked because this runs from a static initializer,
            // which cannot throw checked exceptions; the class then fails to initialize.
            throw new IllegalStateException(e);
        }
        // This is reached only when the factory returns no X509 manager.
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Any CertificateException from the platform manager reaches the caller unchanged, since
        // nothing is caught here.
        PLATFORM_MANAGER.checkClientTrusted(chain, authType);
    }
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        PLATFORM_MANAGER.checkServerTrusted(chain, authType);
    }
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Returns whatever array the platform manager gives, so a test can compare the two
        // directly.
        return PLATFORM_MANAGER.getAcceptedIssuers();
    }
}
