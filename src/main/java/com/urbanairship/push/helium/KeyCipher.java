/*
 * Seals and opens Helium frames with the session key, giving every sealed frame its own random
 * nonce carried in front of the ciphertext. encrypt and decrypt only join or split off that nonce.
 * run builds a fresh Cipher per call and turns crypto and key failures into ProtocolException.
 */
package com.urbanairship.push.helium;

import com.urbanairship.util.Codec;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts Helium frames with the session key (AES-GCM).
 * A sealed frame is [12-byte nonce][ciphertext with its 16-byte tag].
 */
public class KeyCipher {

    private static final int NONCE_SIZE = 12;
    private static final SecureRandom random = new SecureRandom();

    private final String key;

    /**
     * @param key The session key from BoxOffice, as Base64 text
     */
    public KeyCipher(String key) {
        this.key = key;
    }

    public byte[] encrypt(byte[] data) throws ProtocolException {
        byte[] nonce = new byte[NONCE_SIZE];
        // A new random nonce per frame matters because GCM used twice with the same key and nonce
        // loses its confidentiality and integrity guarantees.
        random.nextBytes(nonce);
        byte[] sealed = run(Cipher.ENCRYPT_MODE, nonce, data, 0, data.length);
        // For 5 bytes of data, sealed is 5 + 16 tag bytes = 21, and out is 12 + 21 = 33 bytes.
        byte[] out = new byte[NONCE_SIZE + sealed.length];
        System.arraycopy(nonce, 0, out, 0, NONCE_SIZE);
        System.arraycopy(sealed, 0, out, NONCE_SIZE, sealed.length);
        return out;
    }

    public byte[] decrypt(byte[] data) throws ProtocolException {
        // Only frames under 12 bytes are stopped here; a frame too short to hold the 16-byte tag
        // is left for the cipher to refuse.
        if (data.length < NONCE_SIZE) {
            throw new ProtocolException(this, "frame too short");
        }
        byte[] nonce = new byte[NONCE_SIZE];
        System.arraycopy(data, 0, nonce, 0, NONCE_SIZE);
        return run(Cipher.DECRYPT_MODE, nonce, data, NONCE_SIZE, data.length - NONCE_SIZE);
    }

    private byte[] run(int mode, byte[] nonce, byte[] data, int offset, int length)
            throws ProtocolException {
        if (key == null) {
            throw new ProtocolException(this, "no session key");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The key text is decoded on every call. SecretKeySpec refuses an empty key with
            // IllegalArgumentException, reported below as a bad session key, and a key of a length
            // AES does not take fails in init as InvalidKeyException.
            cipher.init(mode, new SecretKeySpec(Codec.decode(key.getBytes("US-ASCII")), "AES"),
                    new GCMParameterSpec(128, nonce));
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException e) {
            throw new ProtocolException(this, "cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + ": " + e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new ProtocolException(this, e.toString());
        } catch (IllegalArgumentException e) {
            throw new ProtocolException(this, "bad session key");
        }
    }
}
