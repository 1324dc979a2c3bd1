/*
 * Retrofit interface whose three calls all POST a form to /token and return an Observable of
 * AccessToken. They differ only in the fields sent, and each carries the client id, client secret
 * and device id; the caller passes in the grant type.
 */
package com.bravozo.base.api.controllers;

import com.bravozo.base.api.models.AccessToken;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The OAuth token endpoint: user login, guest token and refresh.
 */
public interface AccessTokenController {
    /**
     * The leading slash makes Retrofit resolve /token against the host root, dropping any path of
     * the base URL.
     */
    @FormUrlEncoded
    @POST("/token")
    Observable<AccessToken> getAccessToken(@Field("grant_type") String grantType,
            @Field("username") String username, @Field("password") String password,
            @Field("client_id") String clientId, @Field("client_secret") String clientSecret,
            @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("/token")
    Observable<AccessToken> getGuestAccessToken(@Field("grant_type") String grantType,
            @Field("client_id") String clientId, @Field("client_secret") String clientSecret,
            @Field("device_id") String deviceId);

    @FormUrlEncoded
    @POST("/token")
    Observable<AccessToken> refreshAccessToken(@Field("grant_type") String grantType,
            @Field("refresh_token") String refreshToken, @Field("client_id") String clientId,
            @Field("client_secret") String clientSecret, @Field("device_id") String deviceId);
}
