/*
 * Hashes a string's UTF-8 bytes with SHA-256 and turns bytes into hex, so a 32-byte digest becomes
 * 64 characters.
 */
package com.bravozo.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

    public static byte[] getSHA256Hash(String input) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex, two digits a byte.
     */
    public static String bin2hex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The byte is formatted as unsigned, so -1 becomes "ff" and 10 becomes "0a".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
