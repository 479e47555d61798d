/*
 * Turns text into a fixed-length hexadecimal MD5 signature.
 */
package com.tencent.qpaint.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TokenUtils {
    /**
     * The MD5 digest of the text in lowercase hex.
     */
    public static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes())) {
                // For a byte, %x prints the unsigned value: -1 gives "ff" and 10 gives "0a". The
                // 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch should not be reached.
            throw new IllegalStateException(e);
        }
    }
}
