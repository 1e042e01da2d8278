/*
 * Creates and reloads the client's TLS identity. createKeyStore generates a 2048-bit RSA pair,
 * self-signs a certificate over its public key and writes the key and certificate as one PKCS12
 * entry to a file in the app's files folder. getKeyManagers reads that file back and wraps it in
 * key managers for an SSLContext. hasKeyStore only checks that the file exists, so the store must
 * be created before key managers are asked for; opening a missing file throws an IOException. The
 * shared file name, alias and password make the entry that is written the same entry that is read.
 */
package transport;

import android.content.Context;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * The client's RSA key and self-signed certificate, kept in a keystore file in the app's files
 * folder; the TV remembers the certificate once paired.
 */
public class CertificateStore {

    private static final String FILE_NAME = "atvremote.p12";
    private static final String ALIAS = "atvremote";
    private static final char[] PASSWORD = "atvremote".toCharArray();
    /**
     * Ten years of 365 days in milliseconds, about 3.15e11; the long literal keeps the product
     * from overflowing int.
     */
    private static final long VALIDITY_MS = 10L * 365 * 24 * 60 * 60 * 1000;

    private final File file;

    public CertificateStore(Context context) {
        this.file = new File(context.getFilesDir(), FILE_NAME);
    }

    public boolean hasKeyStore() {
        return file.exists();
    }

    public void createKeyStore() throws KeyStoreException, NoSuchAlgorithmException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();

        // Subject and issuer are the same name, which is what makes the certificate self-signed;
        // its serial number is the creation time in milliseconds.
        X500Name name = new X500Name("CN=" + ALIAS);
        Date now = new Date();
        try {
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()), now,
                            new Date(now.getTime() + VALIDITY_MS), name, pair.getPublic())
                            .build(new JcaContentSignerBuilder("SHA256WithRSA").build(pair.getPrivate())));

            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Loading with a null stream creates an empty keystore, which has to happen before any
            // entry can be set.
            keyStore.load(null, null);
            keyStore.setKeyEntry(ALIAS, pair.getPrivate(), PASSWORD, new Certificate[]{certificate});
            try (OutputStream out = new FileOutputStream(file)) {
                keyStore.store(out, PASSWORD);
            }
        } catch (OperatorCreationException | CertificateException e) {
            // Failures while building or signing the certificate are rewrapped, so callers handle
            // a single checked keystore exception.
            throw new KeyStoreException(e);
        }
    }

    public KeyManager[] getKeyManagers() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, IOException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        } catch (CertificateException e) {
            throw new KeyStoreException(e);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // One password unlocks both the file and the private key entry, because both were written
        // with it.
        factory.init(keyStore, PASSWORD);
        return factory.getKeyManagers();
    }
}
