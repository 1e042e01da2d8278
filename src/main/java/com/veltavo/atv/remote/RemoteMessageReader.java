/*
 * Parses each packet handed to onMessage into a RemoteMessage and routes it: ping requests are
 * answered at once on the shared output stream, the first start message is reported through the
 * listener, and every other message is put on the queue that RemoteSession drains with
 * takeMessage. A parse, write or interrupt failure closes the reader and passes the exception
 * message to listener.onError.
 */
package com.veltavo.atv.remote;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;

import transport.PacketReader;

public class RemoteMessageReader extends PacketReader {

    /**
     * The same stream RemoteSession writes keys and configuration to, so ping replies are written
     * on that stream too.
     */
    private final OutputStream output;

    private final RemoteMessageFactory messageFactory;
    private final RemoteListener listener;
    /**
     * Stays true for this reader's lifetime; a reconnect builds a new reader, which starts false
     * again.
     */
    private boolean started = false;

    /**
     * Shared with RemoteSession; it passes an unbounded LinkedBlockingQueue, so put does not wait
     * for space.
     */
    BlockingQueue<Remotemessage.RemoteMessage> queue;

    public RemoteMessageReader(final InputStream input, final OutputStream output,
                               final BlockingQueue<Remotemessage.RemoteMessage> queue, final RemoteListener listener) {
        super(input);
        this.output = output;
        this.messageFactory = new RemoteMessageFactory();
        this.listener = listener;
        this.queue = queue;
    }

    // Answers pings, reports the first start message and queues everything else.
    @Override
    public void onMessage(byte[] data) {
        Remotemessage.RemoteMessage message;
        try {
            message = Remotemessage.RemoteMessage.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            // The reader is closed before the error is reported, and the bad packet is dropped
            // without reaching the queue.
            RemoteMessageReader.super.close();
            listener.onError(e.getMessage());
            return;
        }
        if (message.hasRemotePingRequest()) {
            try {
                // The reply carries the request's val1 unchanged.
                output.write(messageFactory.buildPingResponse(message.getRemotePingRequest().getVal1()));
            } catch (IOException e) {
                RemoteMessageReader.super.close();
                listener.onError(e.getMessage());
                return;
            }
        } else if (message.hasRemoteStart()) {
            // A repeated start is swallowed, so onRemoteStart fires at most once per reader.
            if (!started) {
                listener.onRemoteStart();
            }
            started = true;
        } else {
            try {
                queue.put(message);
            } catch (InterruptedException e) {
                RemoteMessageReader.super.close();
                listener.onError(e.getMessage());
            }
        }
    }


}
