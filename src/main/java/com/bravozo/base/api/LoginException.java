package com.bravozo.base.api;

/**
 * A failed token request, with the server's description as its message.
 */
public class LoginException extends Exception {
    public LoginException(String message, Throwable cause) {
        super(message, cause);
    }
}
