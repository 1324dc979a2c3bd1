/*
 * Builds a credit card payment request, setting the inherited paymentType to
 * PaymentMethod.PAYMENT_METHOD_CREDIT_CARD and carrying a transaction number, the card details and
 * a flag saying whether to keep the card.
 */
package com.bravozo.consumer.api.models.requests;

import com.bravozo.consumer.api.models.PaymentMethod;

public class SavedCardPaymentRequest extends PaymentRequest {
    private String transNo;
    /**
     * Either form of CardRequest can go here, with full new-card details or a saved-card
     * reference.
     */
    private CardRequest creditCard;
    private Boolean saveCard;

    public SavedCardPaymentRequest(String transNo
            , CardRequest creditCard, Boolean saveCard) {
        this.paymentType = PaymentMethod.PAYMENT_METHOD_CREDIT_CARD;
        this.transNo = transNo;
        this.creditCard = creditCard;
        this.saveCard = saveCard;
    }

    public CardRequest getCreditCard() {
        return creditCard;
    }

    public Boolean getSaveCard() {
        return saveCard;
    }

    public String getTransNo() {
        return transNo;
    }
}
