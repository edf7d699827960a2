/*
 * Hashes text into a 64-character hex string, with two digits for each of the 32 digest bytes.
 */
package com.talletia.floatassist.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAUtil {
    /**
     * Lower-case hex of the SHA-256 digest of the text's UTF-8 bytes.
     */
    public static String sha256Encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte as its unsigned value with a leading zero, so -1 gives ff and
                // 5 gives 05.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this checked exception is rethrown as
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
