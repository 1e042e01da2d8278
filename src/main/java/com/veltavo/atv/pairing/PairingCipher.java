package com.veltavo.atv.pairing;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * Turns the nonce of the code shown on the TV into the secret the TV checks: SHA-256 over the
 * client's RSA modulus and exponent, the TV's modulus and exponent, then the nonce.
 */
public class PairingCipher {

    private final RSAPublicKey localKey;
    private final RSAPublicKey remoteKey;

    public PairingCipher(PublicKey localKey, PublicKey remoteKey) {
        this.localKey = (RSAPublicKey) localKey;
        this.remoteKey = (RSAPublicKey) remoteKey;
    }

    // The code is 6 hex characters: a 2-character check, then a 2-byte nonce.
    public void verify(byte[] nonce) throws PairingException {
        if (nonce.length != 2) {
            throw new PairingException("Malformed code");
        }
    }

    public byte[] decrypt(byte[] nonce) throws PairingException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(unsigned(localKey.getModulus()));
            digest.update(unsigned(localKey.getPublicExponent()));
            digest.update(unsigned(remoteKey.getModulus()));
            digest.update(unsigned(remoteKey.getPublicExponent()));
            digest.update(nonce);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new PairingException(e.getMessage());
        }
    }

    // Big-endian bytes without the sign byte BigInteger adds when the top bit is set.
    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 && bytes.length > 1 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }
}
