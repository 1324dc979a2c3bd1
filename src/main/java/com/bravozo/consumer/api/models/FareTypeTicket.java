/*
 * Describes a fare ticket with its price, descriptions, purchasable flag and an optional
 * confirmation popup. getNonPurchasableAction maps the numeric nonPurchasableAction code to the
 * nested enum. The two setters let the confirmation text and popup flag change after the object is
 * populated.
 */
package com.bravozo.consumer.api.models;

import java.io.Serializable;

public class FareTypeTicket implements Serializable {
    /**
     * Options for a ticket that cannot be bought directly; values are produced by
     * getNonPurchasableAction.
     */
    public enum NonPurchasableAction {
        Nothing,
        CallAndReserve,
        ShortDescription
    }

    /**
     * Maps the stored code as 0 to Nothing, 1 to CallAndReserve and 2 to ShortDescription. A
     * missing code gives CallAndReserve, but an unknown code such as 5 gives Nothing, so null and
     * out-of-range codes lead to different results.
     */
    public NonPurchasableAction getNonPurchasableAction() {
        if(nonPurchasableAction == null) {
            return NonPurchasableAction.CallAndReserve;
        }

        switch (nonPurchasableAction) {
            case 0:
                return NonPurchasableAction.Nothing;
            case 1:
                return NonPurchasableAction.CallAndReserve;
            case 2:
                return NonPurchasableAction.ShortDescription;
            default:
                return NonPurchasableAction.Nothing;
        }
    }

    /**
     * Typed as Object, so any value type is accepted and returned unconverted.
     */
    private Object activateDate;
    private String confirmationText;
    private Integer createDate;
    private Object deactivateDate;
    private Boolean isActive;
    private Integer itemId;
    private String itemName;
    private String itemTypeId;
    private String longDescription;
    private Integer modifyDate;
    /**
     * Raw numeric code; only getNonPurchasableAction interprets it.
     */
    private Integer nonPurchasableAction;
    private Double price;
    private String shortDescription;
    private Boolean showConfirmationPopup;
    private String sku;
    private Integer valueId;
    private Boolean isPurchasable;

    public Object getActivateDate() {
        return activateDate;
    }

    public String getConfirmationText() {
        return confirmationText;
    }

    public Integer getCreateDate() {
        return createDate;
    }

    public Object getDeactivateDate() {
        return deactivateDate;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public Integer getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public Integer getModifyDate() {
        return modifyDate;
    }

    public Double getPrice() {
        return price;
    }

    public Boolean getPurchasable() {
        return isPurchasable;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public Boolean getShowConfirmationPopup() {
        return showConfirmationPopup;
    }

    public String getSku() {
        return sku;
    }

    public void setConfirmationText(String confirmationText) {
        this.confirmationText = confirmationText;
    }

    public void setShowConfirmationPopup(Boolean showConfirmationPopup) {
        this.showConfirmationPopup = showConfirmationPopup;
    }
}
