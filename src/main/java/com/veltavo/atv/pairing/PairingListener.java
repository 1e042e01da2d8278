package com.veltavo.atv.pairing;

/**
 * Receives the steps of one pairing run by PairingClient.
 */
public interface PairingListener {
    void onConnected();

    void onSecretRequired();

    void onSecretAccepted();

    void onPaired();

    void onError(String error);
}
