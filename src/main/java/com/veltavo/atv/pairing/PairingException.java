package com.veltavo.atv.pairing;

/**
 * A pairing step failed: the TV answered with an error status, or the code was malformed.
 */
public class PairingException extends Exception {
    public PairingException(String message) {
        super(message);
    }
}
