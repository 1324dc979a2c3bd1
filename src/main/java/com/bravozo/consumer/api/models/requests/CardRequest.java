/*
 * Carries payment card details in one of two forms, picked by the constructor used: full details
 * for a new card (number, expiry, CVV, holder name, postal code) or a reference to a saved card by
 * its id, type and last four digits. Whatever a constructor does not set stays null, and the class
 * has getters but no setters, so the chosen form stays fixed after construction.
 */
package com.bravozo.consumer.api.models.requests;

import java.io.Serializable;

public class CardRequest implements Serializable {
    private String cardholderName;
    /**
     * Set only by the saved-card constructor; null for a new card.
     */
    private String cardId;
    private Integer cardTypeId;
    private Integer expiryMonth;
    private Integer expiryYear;
    private String cvv;
    private String cardNumber;
    private String postalCode;
    private String lastFour;

    /**
     * The new-card form: cardId stays null, and lastFour is passed in separately rather than taken
     * from cardNumber.
     */
    public CardRequest(Integer cardTypeId, Integer expiryMonth, Integer expiryYear
            , String cvv, String cardNumber, String cardholderName, String postalCode, String lastFour) {

        this.cardTypeId = cardTypeId;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
        this.cardNumber = cardNumber;
        this.cardholderName = cardholderName;
        this.postalCode = postalCode;
        this.lastFour = lastFour;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Integer getCardTypeId() {
        return cardTypeId;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getCvv() {
        return cvv;
    }

    public Integer getExpiryMonth() {
        return expiryMonth;
    }

    public Integer getExpiryYear() {
        return expiryYear;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * The saved-card form: number, expiry, CVV, holder name and postal code all stay null.
     */
    public CardRequest(String cardId, Integer cardTypeId, String lastFour) {
        this.cardId = cardId;
        this.cardTypeId = cardTypeId;
        this.lastFour = lastFour;
    }
}
