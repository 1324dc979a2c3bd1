/*
 * Callback that receives a PaymentRequest through setPayment.
 */
package com.bravozo.consumer.interfaces;

import com.bravozo.consumer.api.models.requests.PaymentRequest;

public interface PaymentRequestCallback {
    void setPayment(PaymentRequest payment);
}
