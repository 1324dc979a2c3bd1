/*
 * Carries an email and password for registering a member, with an optional paratransit id.
 */
package com.bravozo.consumer.api.models.requests;

public class RegisterMember {
    private String email;
    private String password;
    private String paratransitId;

    /**
     * paratransitId stays null with this constructor.
     */
    public RegisterMember(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public RegisterMember(String email, String password, String paratransitId) {
        this.email = email;
        this.password = password;
        this.paratransitId = paratransitId;
    }
}
