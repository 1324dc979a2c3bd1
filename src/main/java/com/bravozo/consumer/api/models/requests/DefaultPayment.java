/*
 * Pairs a payment type code with a card id for choosing a default payment; the class has no
 * getters.
 */
package com.bravozo.consumer.api.models.requests;

public class DefaultPayment {
    private String cardId;
    private Integer paymentType;

    public DefaultPayment(Integer paymentType, String cardId) {
        this.paymentType = paymentType;
        this.cardId = cardId;
    }
}
