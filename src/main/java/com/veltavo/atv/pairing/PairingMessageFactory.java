/*
 * Builds protocol-version-2 pairing messages, each with status OK. The inherited frame method
 * turns each one into bytes that can be written straight to the socket. The option and
 * configuration messages both state the input role and a hexadecimal encoding of six symbols, so
 * they must be changed together. createSecretMessage alone returns an unframed message, so it can
 * be queued and framed later through encode.
 */
package com.veltavo.atv.pairing;

import com.google.protobuf.ByteString;

import com.veltavo.atv.pairing.Pairingmessage.PairingConfiguration;
import com.veltavo.atv.pairing.Pairingmessage.PairingEncoding;
import com.veltavo.atv.pairing.Pairingmessage.PairingMessage;
import com.veltavo.atv.pairing.Pairingmessage.PairingOption;
import com.veltavo.atv.pairing.Pairingmessage.PairingRequest;
import com.veltavo.atv.pairing.Pairingmessage.PairingSecret;

import transport.PacketEncoder;

/**
 * PairingMessageFactory is responsible for creating PairingMessages.
 *
 */
public class PairingMessageFactory extends PacketEncoder {

    /**
     * connect sends this third, after the option message has received its reply.
     */
    public byte[] createConfigurationMessage() {
        PairingConfiguration configuration = PairingConfiguration.newBuilder()
                .setClientRole(PairingRole.ROLE_TYPE_INPUT)
                .setEncoding(PairingEncoding.newBuilder()
                        .setType(PairingEncoding.EncodingType.ENCODING_TYPE_HEXADECIMAL)
                        .setSymbolLength(6)
                        .build())
                .build();

        PairingMessage configurationMessage = PairingMessage.newBuilder()
                .setPairingConfiguration(configuration)
                .setStatus(PairingMessage.Status.STATUS_OK)
                .setProtocolVersion(2)
                .build();

        return frame(configurationMessage.toByteArray());
    }

    /**
     * The arguments go straight into the request fields; connect passes the identity's id as
     * serviceName and its secret as clientName.
     */
    public byte[] createRequestMessage(String serviceName, String clientName) {
        PairingRequest.Builder request = PairingRequest.newBuilder()
                .setServiceName(serviceName)
                .setClientName(clientName);

        PairingMessage requestMessage = PairingMessage.newBuilder()
                .setPairingRequest(request)
                .setStatus(PairingMessage.Status.STATUS_OK)
                .setProtocolVersion(2)
                .build();

        return frame(requestMessage.toByteArray());
    }

    public byte[] createOptionMessage() {
        PairingEncoding encoding = PairingEncoding.newBuilder()
                .setType(PairingEncoding.EncodingType.ENCODING_TYPE_HEXADECIMAL)
                .setSymbolLength(6)
                .build();

        // addInputEncodings offers exactly one encoding, and its symbol length of 6 matches the
        // configuration message.
        PairingOption.Builder option = PairingOption.newBuilder()
                .setPreferredRole(PairingRole.ROLE_TYPE_INPUT)
                .addInputEncodings(encoding);

        PairingMessage optionPacket = PairingMessage.newBuilder()
                .setPairingOption(option)
                .setStatus(PairingMessage.Status.STATUS_OK)
                .setProtocolVersion(2)
                .build();

        return frame(optionPacket.toByteArray());
    }

    /**
     * This frames any message that is already built, such as the one from createSecretMessage.
     */
    public byte[] encode(PairingMessage message) {
        return frame(message.toByteArray());
    }

    public PairingMessage createSecretMessage(byte[] secret) {
        // ByteString.copyFrom copies the array, so later changes to secret do not alter the built
        // message.
        return PairingMessage.newBuilder()
                .setPairingSecret(PairingSecret.newBuilder()
                        .setSecret(ByteString.copyFrom(secret))
                        .build())
                .setStatus(PairingMessage.Status.STATUS_OK)
                .setProtocolVersion(2)
                .build();
    }

}
