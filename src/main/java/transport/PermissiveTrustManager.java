/*
 * A trust manager whose check methods return without throwing, so every client and server chain
 * passes; it names no accepted issuers.
 */
package transport;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Accepts any certificate: the TV presents a self-signed one.
 */
public class PermissiveTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array rather than null.
        return new X509Certificate[0];
    }
}
