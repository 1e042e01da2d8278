package transport;

import com.google.protobuf.CodedInputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads varint-length-prefixed packets from the stream until it ends or close() is called, and
 * hands each one to onPacket.
 */
public class PacketReader extends Thread {

    private final DataInputStream input;
    private volatile boolean closed = false;

    public PacketReader(InputStream inputStream) {
        this.input = new DataInputStream(inputStream);
    }

    @Override
    public void run() {
        try {
            while (!closed) {
                int first = input.read();
                if (first < 0) {
                    return;
                }
                byte[] packet = new byte[CodedInputStream.readRawVarint32(first, input)];
                input.readFully(packet);
                onPacket(packet);
            }
        } catch (IOException e) {
            // The stream ended or was closed.
        }
    }

    public void onPacket(byte[] packet) {
        onMessage(packet);
    }

    public void onMessage(byte[] message) {
    }

    public void close() {
        closed = true;
        try {
            input.close();
        } catch (IOException ignored) {
        }
    }
}
