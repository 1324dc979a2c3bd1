/*
 * Holds the current and the new password that ChangePasswordFragment sends to change the account's
 * password.
 */
package com.bravozo.consumer.api.models.requests;

public class ChangePassword {
    private String currentPassword;
    private String newPassword;

    public ChangePassword(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }
}
