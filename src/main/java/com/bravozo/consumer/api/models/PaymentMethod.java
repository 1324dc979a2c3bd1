/*
 * Describes one payment method by its numeric type, its description and whether it is the default
 * choice.
 */
package com.bravozo.consumer.api.models;

import java.io.Serializable;

public class PaymentMethod implements Serializable {

    /**
     * Named payment type codes with the values 1, 6 and 11; they are not contiguous.
     */
    public static final int PAYMENT_METHOD_CREDIT_CARD = 1;
    public static final int PAYMENT_METHOD_WALLET = 11;
    public static final int PAYMENT_METHOD_ANDROID_PAY = 6;

    private String paymentDescription;
    private Integer paymentType;
    private Boolean isDefault;

    public String getPaymentDescription() {
        return paymentDescription;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    /**
     * Returns null while the flag is unset. After setIsDefault it is never null, because the
     * primitive argument is boxed.
     */
    public Boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
