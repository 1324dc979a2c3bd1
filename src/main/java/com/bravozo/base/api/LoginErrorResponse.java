package com.bravozo.base.api;

import com.squareup.moshi.Json;

/**
 * Error body of the token endpoint: {"error":"...","error_description":"..."}.
 */
public class LoginErrorResponse {
    @Json(name = "error") String error;
    @Json(name = "error_description") String errorDescription;
}
