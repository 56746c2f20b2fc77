/*
 * Hashes the string's bytes, taken in the platform default charset, with MessageDigest, and
 * formats each of the 16 digest bytes as two hex digits, so byte -1 gives ff and 10 gives 0a.
 */
package com.raltevex.prodiagnosticscore.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Returns the MD5 digest of the string's bytes as 32 lowercase hexadecimal characters.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
