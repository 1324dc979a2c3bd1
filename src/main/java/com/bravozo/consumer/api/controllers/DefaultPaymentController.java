/*
 * Sets the account's default payment option by posting a DefaultPayment body; nothing comes back
 * on success.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.requests.DefaultPayment;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface DefaultPaymentController {
    @POST("/account/payment-options/default")
    Observable<Void> setPayment(@Body DefaultPayment defaultPayment);
}
