package transport;

import java.security.PublicKey;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Reads the keys of a TLS session and decodes the hex code typed by the user.
 */
public class SessionUtils {

    public static PublicKey getLocalKey(SSLSession session) {
        return session.getLocalCertificates()[0].getPublicKey();
    }

    public static PublicKey getRemoteKey(SSLSession session) {
        try {
            return session.getPeerCertificates()[0].getPublicKey();
        } catch (SSLPeerUnverifiedException e) {
            throw new IllegalStateException(e);
        }
    }

    // Two hex characters per byte; a trailing odd character is dropped.
    public static byte[] decodeHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
