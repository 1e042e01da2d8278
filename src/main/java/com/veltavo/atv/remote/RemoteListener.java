package com.veltavo.atv.remote;

/**
 * Receives what RemoteMessageReader reports about one connection.
 */
public interface RemoteListener {
    void onError(String error);

    void onRemoteStart();
}
