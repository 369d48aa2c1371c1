/*
 * Implements X509TrustManager so that neither check method throws for any chain or auth type it is
 * given, and reports no accepted issuers.
 */
package app.ui;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts every certificate chain.
 */
public final class TrustAllCertificates implements X509TrustManager {
    public final int mode;

    public TrustAllCertificates(int mode) {
        this.mode = mode;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // An empty array rather than null, so callers that iterate the accepted issuers find none.
        return new X509Certificate[0];
    }
}
