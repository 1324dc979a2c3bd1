/*
 * Marks a payment request that takes no payment.
 */
package com.bravozo.consumer.api.models.requests;

public class NoPaymentRequest extends PaymentRequest {

    public NoPaymentRequest() {
        // Sets the inherited type code to 12.
        this.paymentType = 12;
    }
}
