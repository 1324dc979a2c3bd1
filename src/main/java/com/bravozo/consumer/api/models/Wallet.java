/*
 * Holds one smart card wallet's balance, status and autoload settings as plain fields, read and
 * written through getters and setters. Only getStoredValue alters what it returns: it turns a
 * missing balance into zero, while every other getter can return null. The autoload payment card
 * is kept twice, as the id string autoloadCardId and as the PaymentSavedCard object autoloadCard,
 * and the setters change each one separately without keeping them in step.
 */
package com.bravozo.consumer.api.models;

import java.io.Serializable;

public class Wallet implements Serializable {
    /**
     * Fields have package access, so code in this package can read storedValue directly and bypass
     * the zero default in getStoredValue.
     */
    String smartCardId;
    String smartCardTypeId;
    String smartCardType;
    String autoloadCardId;
    Integer status;
    /**
     * Boxed types throughout mean every setting can be absent (null) and not just false or zero.
     */
    Boolean isAutoload;
    Integer autoloadThreshold;
    Integer autoloadAmount;
    Double storedValue;
    String nickName;
    String image;
    PaymentSavedCard autoloadCard;

    public Integer getAutoloadAmount() {
        return autoloadAmount;
    }

    public PaymentSavedCard getAutoloadCard() {
        return autoloadCard;
    }

    public String getAutoloadCardId() {
        return autoloadCardId;
    }

    public Integer getAutoloadThreshold() {
        return autoloadThreshold;
    }

    public String getImage() {
        return image;
    }

    public Boolean getIsAutoload() {
        return isAutoload;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSmartCardId() {
        return smartCardId;
    }

    public String getSmartCardType() {
        return smartCardType;
    }

    public String getSmartCardTypeId() {
        return smartCardTypeId;
    }

    public Integer getStatus() {
        return status;
    }

    public Double getStoredValue() {
        // The ternary unboxes storedValue only after the null check, so a missing balance comes
        // back as 0.0 with no NullPointerException, and a stored 12.5 comes back as 12.5.
        return storedValue == null ? 0 : storedValue;
    }

    public void setAutoloadAmount(Integer autoloadAmount) {
        this.autoloadAmount = autoloadAmount;
    }

    public void setAutoloadCard(PaymentSavedCard autoloadCard) {
        this.autoloadCard = autoloadCard;
    }

    public void setAutoloadCardId(String autoloadCardId) {
        this.autoloadCardId = autoloadCardId;
    }

    public void setAutoloadThreshold(Integer autoloadThreshold) {
        this.autoloadThreshold = autoloadThreshold;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsAutoload(Boolean autoload) {
        // The parameter name differs from the field, so no this qualifier is needed here.
        isAutoload = autoload;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSmartCardId(String smartCardId) {
        this.smartCardId = smartCardId;
    }

    public void setSmartCardType(String smartCardType) {
        this.smartCardType = smartCardType;
    }

    public void setSmartCardTypeId(String smartCardTypeId) {
        this.smartCardTypeId = smartCardTypeId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setStoredValue(Double storedValue) {
        this.storedValue = storedValue;
    }
}
