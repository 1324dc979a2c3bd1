/*
 * Posts one of three payment request shapes to the same checkout endpoint and emits an
 * OrderSummary. The overloads differ only by body type, so Java picks one from the argument's
 * static type at compile time. A bare null argument is ambiguous and does not compile.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.OrderSummary;
import com.bravozo.consumer.api.models.requests.NoPaymentRequest;
import com.bravozo.consumer.api.models.requests.SavedCardPaymentRequest;
import com.bravozo.consumer.api.models.requests.WalletPaymentRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface PaymentController {
    @POST("/checkout/payment")
    Observable<OrderSummary> processPayment(@Body NoPaymentRequest noPaymentRequest);

    @POST("/checkout/payment")
    Observable<OrderSummary> processPayment(@Body SavedCardPaymentRequest savedCardPaymentRequest);

    @POST("/checkout/payment")
    Observable<OrderSummary> processPayment(@Body WalletPaymentRequest walletPaymentRequest);
}
