/*
 * Builds protobuf RemoteMessage envelopes that each carry one payload (key inject, ping response,
 * set-active or configure), serializes them and passes the bytes through the inherited encode, so
 * the result can be written straight to a socket stream. buildConfigure fills in device info and
 * delegates to buildConfigureMessage, which any caller with a prebuilt RemoteConfigure can use
 * directly.
 */
package com.veltavo.atv.remote;

import transport.PacketEncoder;

public class RemoteMessageFactory extends PacketEncoder {

    public byte[] buildKeyInject(RemoteKeyCode key, RemoteDirection direction) {
        Remotemessage.RemoteMessage message = Remotemessage.RemoteMessage.newBuilder()
                .setRemoteKeyInject(Remotemessage.RemoteKeyInject.newBuilder()
                        .setKeyCode(key)
                        .setDirection(direction)
                        .build())
                .build();
        // The envelope is serialized first, and encode then turns those bytes into what callers
        // write to the output stream.
        return encode(message.toByteArray());
    }

    /**
     * Echoes the val1 taken from a ping request, so the peer can match this reply to its request;
     * RemoteMessageReader calls this for each ping it receives.
     */
    public byte[] buildPingResponse(int val1) {
        Remotemessage.RemotePingResponse pingResponse = Remotemessage.RemotePingResponse.newBuilder()
                .setVal1(val1)
                .build();
        Remotemessage.RemoteMessage message = Remotemessage.RemoteMessage.newBuilder()
                .setRemotePingResponse(pingResponse)
                .build();
        return encode(message.toByteArray());
    }

    public byte[] buildSetActive(int active) {
        Remotemessage.RemoteMessage message = Remotemessage.RemoteMessage.newBuilder()
                .setRemoteSetActive(Remotemessage.RemoteSetActive.newBuilder().setActive(active)
                        .build()).build();
        return encode(message.toByteArray());
    }
    /**
     * Only code and the device fields come from the caller; the app name and app version are fixed
     * here, and RemoteSession passes 622 as code.
     */
    public byte[] buildConfigure(int code, String model, String vendor, int version, String packageName ) {
        return buildConfigureMessage(Remotemessage.RemoteConfigure.newBuilder()
                .setCode(code)
                .setDeviceInfo(Remotemessage.RemoteDeviceInfo.newBuilder()
                        .setModel(model)
                        .setVendor(vendor)
                        .setVersion(version)
                        .setPackageName(packageName)
                        .setAppName("androidTvRemote")
                        .setAppVersion("1.0.0")
                        .build())
                .build());
    }

    /**
     * Public so a caller can send a RemoteConfigure built elsewhere; buildConfigure also ends
     * here, so both paths encode the same way.
     */
    public byte[] buildConfigureMessage(Remotemessage.RemoteConfigure configure) {
        Remotemessage.RemoteMessage message = Remotemessage.RemoteMessage.newBuilder()
                .setRemoteConfigure(configure)
                .build();

        return encode(message.toByteArray());
    }

}
