/*
 * Describes a smart card or wallet: its identity, type, nickname, image, status and stored value.
 * It also holds autoload settings, including the saved payment card used for autoload. The fields
 * are package-private and have no setters here. Registration and manufacture dates are stored as
 * epoch seconds and returned as new Date objects, or null when absent.
 */
package com.bravozo.consumer.api.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, and its autoloadCard field is a Serializable PaymentSavedCard. That card's
 * transient saveCard flag does not survive a serialization round trip.
 */
public class SmartCard implements Serializable {

    Boolean isWallet;

    Boolean isAutoload;

    Integer autoloadThreshold;

    Integer autoloadAmount;

    PaymentSavedCard autoloadCard;

    String autoloadCardId;

    String smartCardId;

    String smartCardType;

    String smartCardTypeId;

    String image;

    String nickName;

    Long registeredDate;

    Long manufacturedDate;

    Integer status;

    Double storedValue;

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

    public Boolean getIsWallet() {
        return isWallet;
    }

    /**
     * Multiplies seconds by 1000 to get milliseconds. Each call builds a new Date, so a caller can
     * change the result without affecting this card.
     */
    public Date getManufacturedDate() {
        if (manufacturedDate != null) {
            return new Date(manufacturedDate * 1000L);
        }
        return null;
    }

    public String getNickName() {
        return nickName;
    }

    public Date getRegisteredDate() {
        if (registeredDate != null) {
            return new Date(registeredDate * 1000L);
        }
        return null;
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
        return storedValue;
    }
}
