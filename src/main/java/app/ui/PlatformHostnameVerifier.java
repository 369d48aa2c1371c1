/*
 * Checks a hostname against its TLS session by delegating to the platform's default hostname
 * verifier. Every mode takes the same path.
 */
package app.ui;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PlatformHostnameVerifier implements HostnameVerifier {
    /**
     * The default is captured once, when the class loads. A later
     * HttpsURLConnection.setDefaultHostnameVerifier call does not change what this class uses.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public final  int mode;

    public PlatformHostnameVerifier(int mode) {
        this.mode = mode;
    }


    @Override
    public final boolean verify(String hostname, SSLSession session) {
        switch (mode) {
            case 0:
                return PLATFORM_VERIFIER.verify(hostname, session);

            default:
        }
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
