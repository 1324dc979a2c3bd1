/*
 * Represents a stored payment card by its identifier, type, expiry, default flag and last four
 * digits. Masked display strings are built from the last four digits. The setters let every field
 * except isDefault's initial state be filled or changed locally.
 */
package com.bravozo.consumer.api.models;

import java.io.Serializable;

public class PaymentSavedCard implements Serializable {

    private Integer cardTypeId;
    private String expDate;
    private String last4Digits;
    private String paymentCardId;
    private boolean isDefault;

    /**
     * Transient, so Java serialization skips it. A deserialized copy holds null here rather than
     * true, because field initializers are not rerun for a Serializable class.
     */
    public transient Boolean saveCard = true;

    public Integer getCardTypeId() {
        return cardTypeId;
    }

    /**
     * Produces three masked groups of four followed by the last four digits. A null last4Digits is
     * appended as the text "null".
     */
    public String getDisplayTextLong() {
        return "\u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 \u2022\u2022\u2022\u2022 " + last4Digits;
    }

    /**
     * Produces one masked group of four followed by the last four digits.
     */
    public String getDisplayTextShort() {
        return "\u2022\u2022\u2022\u2022 " + last4Digits;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public String getPaymentCardId() {
        return paymentCardId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setCardTypeId(Integer cardTypeId) {
        this.cardTypeId = cardTypeId;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setLast4Digits(String last4Digits) {
        this.last4Digits = last4Digits;
    }

    public void setPaymentCardId(String paymentCardId) {
        this.paymentCardId = paymentCardId;
    }
}
