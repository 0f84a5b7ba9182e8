package com.lenovo.smbedgeserver.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Key derivation for the PINs: the cloud stores and compares only the derived key, never a PIN.
 */
public class EncryptUtils {

    /**
     * PBKDF2 with HMAC-SHA256 over the PIN, with the salt's UTF-8 bytes and the given number of
     * iterations; the 256-bit key as lower-case hex. The same PIN, salt and count always give the
     * same key.
     */
    public static String getSha256Str(String pin, String salt, int iterations) {
        try {
            PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), iterations, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return VerifyUtils.toHex(key);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
