package com.veltavo.atv.pairing;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.InputStream;
import java.util.concurrent.BlockingQueue;

import com.veltavo.atv.pairing.Pairingmessage.PairingMessage;

import transport.PacketReader;

/**
 * PairingPacketParser will split an input stream into PairingMessages and place them in the queue; a packet that
 * cannot be read is queued as a STATUS_ERROR message, so PairingClient's takeMessage reports either.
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
            queue.put(message);
        } catch (InterruptedException | InvalidProtocolBufferException e) {
            System.out.println("PairingPacketParser exception: " + e);
            queue.offer(PairingMessage.newBuilder().setStatus(PairingMessage.Status.STATUS_ERROR).build());
        }
    }
}
