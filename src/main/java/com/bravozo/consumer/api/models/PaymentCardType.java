/*
 * Names one payment card type by its numeric identifier and display name.
 */
package com.bravozo.consumer.api.models;

public class PaymentCardType {

    private int cardTypeId;
    private String name;

    public int getCardTypeId() {
        return cardTypeId;
    }

    public String getName() {
        return name;
    }
}
