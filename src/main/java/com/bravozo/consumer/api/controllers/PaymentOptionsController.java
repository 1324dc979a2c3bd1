/*
 * Fetches the account's payment options as one object, and declares cache folder and limit
 * constants for callers.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.PaymentOptions;

import retrofit2.http.GET;

import rx.Observable;

public interface PaymentOptionsController {
    public static final String cacheFolder = "card";
    public static final int cacheMaxAge = 1800;
    public static final int cacheMaxStale = 86400;

    @GET("/account/payment-options")
    Observable<PaymentOptions> getPaymentOptions();
}
