package com.veltavo.atv.pairing;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.InputStream;
import java.util.concurrent.BlockingQueue;

import com.veltavo.atv.pairing.Pairingmessage.PairingMessage;

import transport.PacketReader;

/**
 * PairingPacketParser will split an input stream into PairingMessages and place the messages with status OK in the queue.
 *
 */
public class PairingPacketParser extends PacketReader {

    private final BlockingQueue<PairingMessage> queue;

    public PairingPacketParser(InputStream inputStream, BlockingQueue<PairingMessage> queue) {
        super(inputStream);
        this.queue = queue;
    }

    @Override
    public void onPacket(byte[] packet) {
        try {
            final PairingMessage message = PairingMessage.parseFrom(packet);
            if (message.getStatus() == PairingMessage.Status.STATUS_OK) {
                queue.put(message);
            }
        } catch (InterruptedException | InvalidProtocolBufferException e) {
            System.out.println("PairingPacketParser exception: " + e);
        }
    }
}
