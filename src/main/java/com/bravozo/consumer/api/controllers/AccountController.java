/*
 * Declares the account calls as a Retrofit service interface; each method is a POST whose request
 * object becomes the body through the Retrofit instance's converter. Each returns a cold
 * Observable<Void>: the request runs on subscribe and carries no payload back. Completion signals
 * success, and an error response arrives through onError.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.requests.ChangePassword;
import com.bravozo.consumer.api.models.requests.ChangeUsername;
import com.bravozo.consumer.api.models.requests.RegisterMember;
import com.bravozo.consumer.api.models.requests.ResetPassword;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface AccountController {
    @POST("/account/password")
    Observable<Void> changePassword(@Body ChangePassword changePassword);

    @POST("/account/username")
    Observable<Void> changeUsername(@Body ChangeUsername changeUsername);

    @POST("/account/register")
    Observable<Void> register(@Body RegisterMember registerMember);

    @POST("/account/request-password-reset")
    Observable<Void> reset(@Body ResetPassword resetPassword);
}
