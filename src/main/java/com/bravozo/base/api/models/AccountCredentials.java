/*
 * Keeps a username and password only in encrypted form: every write encrypts with a public key and
 * every read or check decrypts with the matching private key.
 */
package com.bravozo.base.api.models;

import com.bravozo.base.utils.EncryptionHelper;

import java.security.PrivateKey;
import java.security.PublicKey;

public class AccountCredentials {
    private String mUsername;
    private String mPassword;

    /**
     * Both values are encrypted at once, so the same public key covers the pair.
     */
    public AccountCredentials(final String username, final String password, final PublicKey publicKey) {
        mUsername = EncryptionHelper.encryptString(username, publicKey);
        mPassword = EncryptionHelper.encryptString(password, publicKey);
    }

    public String getPassword(final PrivateKey privateKey) {
        return EncryptionHelper.decryptString(mPassword, privateKey);
    }

    public String getUsername(final PrivateKey privateKey) {
        return EncryptionHelper.decryptString(mUsername, privateKey);
    }

    public void setPassword(final String password, final PublicKey publicKey) {
        mPassword = EncryptionHelper.encryptString(password, publicKey);
    }

    public void setUsername(final String username, final PublicKey publicKey) {
        mUsername = EncryptionHelper.encryptString(username, publicKey);
    }

    /**
     * Decrypts the stored values on each call and compares them case-sensitively; the password is
     * decrypted only when the username matches.
     */
    public boolean validateCredentials(final String username, final String password, final PrivateKey privateKey) {
        return getUsername(privateKey).equals(username) && getPassword(privateKey).equals(password);
    }
}
