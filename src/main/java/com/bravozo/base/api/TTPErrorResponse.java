package com.bravozo.base.api;

/**
 * Error body of a failed API call: {"message":"..."}.
 */
public class TTPErrorResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
