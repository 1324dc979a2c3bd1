package com.bravozo.consumer.api.models.requests;

/**
 * The current password confirms the change of the sign-in email.
 */
public class ChangeUsername {
    private String email;
    private String password;

    public ChangeUsername(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
