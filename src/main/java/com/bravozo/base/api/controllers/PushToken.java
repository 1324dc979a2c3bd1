package com.bravozo.base.api.controllers;

import com.bravozo.base.api.models.DevicePushToken;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Registers this device's push token for the logged-in user.
 */
public interface PushToken {
    @POST("/account/push-token")
    Observable<Void> postPushToken(@Body DevicePushToken devicePushToken);
}
