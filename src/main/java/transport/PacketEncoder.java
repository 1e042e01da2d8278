package transport;

import java.io.ByteArrayOutputStream;

/**
 * Frames a serialized message for the socket: its length as a protobuf varint, then its bytes.
 */
public class PacketEncoder {

    public byte[] frame(byte[] message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(message.length + 5);
        int length = message.length;
        while ((length & ~0x7F) != 0) {
            out.write((length & 0x7F) | 0x80);
            length >>>= 7;
        }
        out.write(length);
        out.write(message, 0, message.length);
        return out.toByteArray();
    }

    public byte[] encode(byte[] message) {
        return frame(message);
    }
}
