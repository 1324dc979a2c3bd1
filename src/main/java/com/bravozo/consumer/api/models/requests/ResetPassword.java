/*
 * Holds the email address of the account whose password is to be reset.
 */
package com.bravozo.consumer.api.models.requests;

public class ResetPassword {
    private String email;

    public ResetPassword(String email) {
        this.email = email;
    }
}
