/*
 * Wraps one AES-256 key, derived from the 32-byte digest, for turning secret strings into Base64
 * text and back. encrypt writes the bytes as IV then ciphertext, with the GCM tag at its end, and
 * decrypt reads that layout back. Only a key built from the same string decrypts what encrypt
 * wrote.
 */
package com.veltenor.ai.persist;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts stored secrets with AES-GCM. The AES key is the SHA-256 digest of the key
 * string the service loads; each ciphertext carries its own random IV.
 */
public class EncryptionKey {
    /**
     * decrypt takes exactly this many leading bytes as the IV, so changing it makes every stored
     * value unreadable.
     */
    private static final int IV_LENGTH = 12;
    /**
     * The 128-bit tag adds 16 bytes that doFinal appends to the ciphertext.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    public EncryptionKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            this.key = new SecretKeySpec(digest, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot derive the encryption key", e);
        }
    }

    public String encrypt(String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each call makes the same text encrypt to different output each time.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Example: a 10-byte secret gives 12 + 10 + 16 = 38 bytes, which is 52 Base64
            // characters.
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + cipherText.length)
                    .put(iv).put(cipherText).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    public String decrypt(String encrypted) {
        try {
            byte[] data = Base64.getDecoder().decode(encrypted);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A wrong key or altered data fails the tag check with AEADBadTagException, which is
            // caught below. Text that is not Base64, or that decodes to fewer than 12 bytes,
            // throws IllegalArgumentException instead, and that is not wrapped.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Decryption failed: the data was not encrypted with this key", e);
        }
    }
}
