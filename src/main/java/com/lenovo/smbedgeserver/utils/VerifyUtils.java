package com.lenovo.smbedgeserver.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Nonces, signatures and random tokens of the cloud requests.
 */
public class VerifyUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A fresh request nonce: 16 random bytes as hex.
     */
    public static String random() {
        return generateRandomHexToken(16);
    }

    /**
     * The request's signature over its nonce: the SHA-256 of the nonce's UTF-8 bytes, as
     * lower-case hex.
     */
    public static String sign(String nonce) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(nonce.getBytes(StandardCharsets.UTF_8));
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * byteCount random bytes as hex, so twice as many characters.
     */
    public static String generateRandomHexToken(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        return toHex(bytes);
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
