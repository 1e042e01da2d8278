/*
 * Runs the pairing handshake over TLS, blocking the caller of connect while a background parser
 * puts the server's replies on a shared queue. connect sends the request, option and configuration
 * messages and waits for one OK reply after each. It then tells the listener a secret is needed
 * and waits on the same queue. receiveSecret, called from another thread, puts the secret there,
 * and connect sends it and reads the last reply. Any reply whose status is not OK ends connect
 * with a PairingException.
 */
package com.veltavo.atv.pairing;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import com.veltavo.atv.pairing.Pairingmessage.PairingMessage;

import identity.PairingIdentity;
import transport.CertificateStore;
import transport.PermissiveTrustManager;
import transport.SessionUtils;

/**
 * PairingClient executes the Android TV pairing protocol. The PairingClient sends messages to the server and receives callbacks.
 *
 * Usage:
 *
 *     PairingClient client = new PairingClient();
 *     client.connect(androidContext, myLocalHost, port, receiver);
 *     client.receiveSecret(pairingCode);
 */
public class PairingClient {

    /**
     * Two producers share this queue: the parser thread adds server replies, and receiveSecret
     * adds the outgoing secret. takeMessage consumes both in arrival order.
     */
    private final BlockingQueue<PairingMessage> messages = new LinkedBlockingDeque<>();
    private final PairingMessageFactory messageFactory = new PairingMessageFactory();
    private PairingListener listener;
    private SSLSocket socket;

    /**
     * Any exception, whether from closing or from the listener, is swallowed.
     */
    public void close() {
        try {
            socket.close();
            listener.onError("Bad code");
        } catch (Exception ignored) {
        }
    }

    void log(String line) {
        System.out.println("Received : " + line);
    }

    public void connect(Context context, String host, int port, PairingListener receiver) throws PairingException, IOException, InterruptedException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // This is stored first because every later step calls the listener.
        listener = receiver;

        CertificateStore store = new CertificateStore(context);
        SSLContext sslc = SSLContext.getInstance("TLS");
        // A key store is created on first use, so getKeyManagers has client credentials to offer
        // in the handshake.
        if (!store.hasKeyStore()) {
            store.createKeyStore();
        }
        sslc.init(store.getKeyManagers(), new TrustManager[]{new PermissiveTrustManager()}, new SecureRandom());

        SSLSocketFactory sf = sslc.getSocketFactory();
        socket = (SSLSocket) sf.createSocket(host, port);

        listener.onConnected();
        PairingPacketParser parser = new PairingPacketParser(socket.getInputStream(), messages);
        parser.start();

        OutputStream outputStream = socket.getOutputStream();

        outputStream.write(messageFactory.createRequestMessage(PairingIdentity.getInstance().getId(), PairingIdentity.getInstance().getSecret()));
        log(takeMessage().toString());

        outputStream.write(new PairingMessageFactory().createOptionMessage());
        log(takeMessage().toString());

        outputStream.write(new PairingMessageFactory().createConfigurationMessage());
        log(takeMessage().toString());

        // The listener should collect the code and call receiveSecret from another thread, because
        // this thread is about to block.
        listener.onSecretRequired();

        // Blocks until receiveSecret() queues the secret message
        PairingMessage clientSecretMessage = takeMessage();
        // The secret is framed here rather than in receiveSecret because the queue holds parsed
        // messages, not bytes.
        outputStream.write(messageFactory.encode(clientSecretMessage));
        log(takeMessage().toString());

        listener.onSecretAccepted();

        listener.onPaired();
    }

    public void receiveSecret(String code) throws PairingException, InterruptedException {
        // This drops the first two characters and decodes the rest; for a code such as 0A1B2C,
        // only 1B2C reaches decodeHex.
        String alphaPortion = code.substring(2);
        // connect must already have created the socket, since the cipher is keyed from the local
        // and remote keys of its current TLS session.
        PairingCipher cipher = new PairingCipher(SessionUtils.getLocalKey(socket.getSession()), SessionUtils.getRemoteKey(socket.getSession()));
        byte[] sessionNonce = SessionUtils.decodeHex(alphaPortion);

        cipher.verify(sessionNonce);

        byte[] decryptedNonce = cipher.decrypt(sessionNonce);
        PairingMessage pairingSecretMessage = new PairingMessageFactory().createSecretMessage(decryptedNonce);
        // Putting the message on the shared queue is what wakes connect.
        messages.put(pairingSecretMessage);
    }

    /**
     * This blocks until a message arrives. A status other than OK becomes a PairingException
     * carrying the message text, and that includes the error message the parser queues for an
     * unreadable packet.
     */
    PairingMessage takeMessage() throws PairingException, InterruptedException {
        PairingMessage message = messages.take();
        if (message.getStatus() != PairingMessage.Status.STATUS_OK) {
            throw new PairingException(message.toString());
        }
        return message;
    }
}
