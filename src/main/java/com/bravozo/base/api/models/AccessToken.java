/*
 * Holds a token response that Moshi maps from JSON by the annotated key names, plus a locally set
 * generation time in milliseconds used to judge expiry; the other fields are mapped under their
 * own field names.
 */
package com.bravozo.base.api.models;

import com.squareup.moshi.Json;

public class AccessToken {
    @Json(name = "access_token") private String accessToken;
    @Json(name = "expires_in") private Integer expiresIn;
    private long generatedTimeStamp;
    private String grantType;
    @Json(name = "refresh_token") private String refreshToken;
    @Json(name = "token_type") private String tokenType;

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public long getGeneratedTimeStamp() {
        return generatedTimeStamp;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        // Capitalises only the first letter, so "bearer" becomes "Bearer"; a null or empty type is
        // returned unchanged.
        if (tokenType != null && tokenType.length() > 0) {
            return Character.toUpperCase(tokenType.charAt(0)) + tokenType.substring(1);
        }
        return tokenType;
    }

    /**
     * A token is treated as expired 60 seconds early: with expiresIn 3600 and a stamp T, it stays
     * valid until T + 3,540,000 ms. A stamp of zero or less counts as expired without reading
     * expiresIn, but any positive stamp needs expiresIn set because it is unboxed.
     */
    public boolean isExpired() {
        return !(generatedTimeStamp > 0 && System.currentTimeMillis() <= generatedTimeStamp + 1000L * (expiresIn - 60));
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(final Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setGeneratedTimeStamp(final long generatedTimeStamp) {
        this.generatedTimeStamp = generatedTimeStamp;
    }

    public void setGrantType(final String grantType) {
        this.grantType = grantType;
    }

    public void setTokenType(final String tokenType) {
        this.tokenType = tokenType;
    }
}
