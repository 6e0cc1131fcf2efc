/*
 * A HostnameVerifier that passes each check to the default verifier captured when the class loads.
 */
package app.viewer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Every check is passed to the platform default verifier, so results match HttpsURLConnection's
 * default.
 */
public final class PlatformHostnameVerifier implements HostnameVerifier {
    /**
     * This is captured once when the class loads.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // A later setDefaultHostnameVerifier call does not change what this passes checks to,
        // because the instance captured at load is kept.
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
