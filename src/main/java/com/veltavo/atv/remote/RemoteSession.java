/*
 * Opens a TLS socket with a client certificate to host and port, starts a RemoteMessageReader on
 * it and runs a short setup: send configure, wait for one queued message, then send set-active.
 * When the remote's start message arrives, the reader callback sends a short HOME key and reports
 * onConnected. Keys go out through sendKey, and a write failure there leads to reconnect, which
 * closes the socket and runs connect again. The messages queue is the hand-off from the reader to
 * takeMessage, while output is replaced on each connect.
 */
package com.veltavo.atv.remote;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import transport.CertificateStore;
import transport.PermissiveTrustManager;

public class RemoteSession {

    /**
     * Static, yet reassigned by every constructor, so all sessions use the most recently created
     * factory.
     */
    private static RemoteMessageFactory messageFactory;

    OutputStream output;
    private SSLSocket socket;
    private final String host;
    private final int port;
    private final StatusCallback listener;
    Context context;

    /**
     * Unbounded, so the reader's put does not block, while takeMessage waits until something
     * arrives; the same queue is kept across reconnects.
     */
    private final BlockingQueue<Remotemessage.RemoteMessage> messages = new LinkedBlockingQueue<Remotemessage.RemoteMessage>();

    public RemoteSession(final Context context, final String host, final int port, final StatusCallback listener) {
        messageFactory = new RemoteMessageFactory();
        this.host = host;
        this.port = port;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Closes the old socket, which ends its reader, then connects again. Any exception from connect
     * becomes onDisconnected. By then connect has already reported onError.
     */
    public void reconnect() {
        System.out.println("RemoteSession attemptToReconnect");
        try {
            if (socket != null) {
                socket.close();
            }
            connect();
        } catch (Exception e) {
            listener.onDisconnected();
        }
    }

    public void connect() throws IOException, InterruptedException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // CertificateStore supplies the client certificate, and PermissiveTrustManager decides
            // which server certificates are accepted.
            context.init(new CertificateStore(this.context).getKeyManagers(), new TrustManager[] {new PermissiveTrustManager()},
                    new SecureRandom());
            socket = (SSLSocket) context.getSocketFactory().createSocket(this.host, this.port);
            socket.setNeedClientAuth(true);
            socket.setUseClientMode(true);
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);
            // Forcing the handshake here makes certificate and TLS failures surface inside this
            // try, not on the first write.
            socket.startHandshake();

            output = socket.getOutputStream();

            RemoteMessageReader reader = new RemoteMessageReader(socket.getInputStream(), output, messages, new RemoteListener() {
                @Override
                public void onError(String error) {
                    listener.onError(error);
                }

                @Override
                public void onRemoteStart() {
                    // Runs from the reader's callback after the first start message, so HOME is
                    // sent before the listener hears onConnected.
                    sendKey(RemoteKeyCode.KEYCODE_HOME, RemoteDirection.SHORT);
                    listener.onConnected();
                }
            });
            reader.start();

            // Configure is sent before anything else; 622 is also the value later sent with
            // set-active.
            byte[] config = messageFactory.buildConfigure(622, "Model name", "Vendor name", 1, "1");
            output.write(config);

            // Waits for the next queued message before activating.
            takeMessage();
            byte[] setActive = messageFactory.buildSetActive(622);
            output.write(setActive);

        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
            // The socket is still null when the failure came before createSocket returned.
            if (socket != null) {
                socket.close();
            }
            // Rethrown so callers such as reconnect can turn the failure into onDisconnected.
            throw e;
        }
    }

    public void sendKey(RemoteKeyCode key, RemoteDirection direction) {
        try {
            output.write(messageFactory.buildKeyInject(key, direction));
        } catch (Exception e) {
           // Reconnect runs before this onError, so the listener may first get connect's own
           // onError and then onDisconnected.
           reconnect();
            listener.onError(e.getMessage());
        }
    }

    /**
     * Blocks until the reader queues a non-ping, non-start message; connect uses it to wait
     * between configure and set-active.
     */
    Remotemessage.RemoteMessage takeMessage() throws InterruptedException {
        return messages.take();
    }

    /**
     * onError can arrive from the reader's callback as well as from connect and sendKey.
     */
    public interface StatusCallback {
        public void onConnected();
        public void onDisconnected();
        public void onError(String reason);
    }
}
