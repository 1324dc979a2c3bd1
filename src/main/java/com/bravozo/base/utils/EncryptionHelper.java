/*
 * Encrypts with RSA under PKCS#1 v1.5 padding and Base64-encodes the result; decryption reverses
 * both steps, so both sides need the NO_WRAP setting and matching keys. Every cryptographic
 * failure is rethrown as an unchecked IllegalStateException.
 */
package com.bravozo.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * RSA encryption of short strings with the app's key pair; the ciphertext is Base64.
 */
public class EncryptionHelper {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encryptString(String text, PublicKey publicKey) {
        try {
            // A new Cipher is made for each call, since a Cipher holds state between init and
            // doFinal.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 padding limits the input to the key size in bytes minus 11, for example 245
            // bytes for a 2048-bit key; longer text fails in doFinal.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decryptString(String encrypted, PrivateKey privateKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
