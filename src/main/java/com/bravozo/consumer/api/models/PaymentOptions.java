/*
 * Groups three lists: card types, payment methods and saved cards. Each list starts empty. The
 * getters return the lists themselves, so changes a caller makes also change this object.
 */
package com.bravozo.consumer.api.models;

import java.util.ArrayList;
import java.util.List;

public class PaymentOptions {

    private List<PaymentCardType> cardTypes = new ArrayList<PaymentCardType>();
    private List<PaymentMethod> methods = new ArrayList<PaymentMethod>();
    private List<PaymentSavedCard> savedCards = new ArrayList<PaymentSavedCard>();


    public List<PaymentCardType> getCardTypes() {
        return cardTypes;
    }

    public List<PaymentMethod> getMethods() {
        return methods;
    }

    public List<PaymentSavedCard> getSavedCards() {
        return savedCards;
    }
}
