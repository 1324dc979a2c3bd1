/*
 * Describes one cart line (an item, its value, quantity and price, plus optional trip, fare and
 * smart card details), built through one of four constructors that each fill a different subset of
 * fields. Fields a constructor does not set stay null. Quantity can be changed later by
 * increaseQuantity and decreaseQuantity as well as by the setter.
 */
package com.bravozo.consumer.api.models.requests;

public class AddToCartItem {
    private String confirmationText;
    private String fareType;
    /**
     * itemId and valueId together name what is being bought; every constructor sets both.
     */
    private Integer itemId;
    private String itemName;
    private String itemSku;
    private Double price;
    private Integer quantity;
    private Integer tripId;
    private Boolean showConfirmationPopup;
    private Integer valueId;
    /**
     * Set only through setTripDate, because no constructor takes a trip date.
     */
    private Long tripDate;
    public transient Double Price;
    /**
     * These two fields are public, unlike the rest, so code elsewhere can assign them without the
     * setters.
     */
    public String smartCardId;
    public Double smartCardLoadAmount;

    /**
     * Used for items that may need a confirmation popup. Fare type, item name, SKU and smart card
     * fields stay null.
     */
    public AddToCartItem(Integer itemId, Integer valueId, Integer quantity, Double Price, Boolean PopUp, String ConfirmText) {
        this.itemId = itemId;
        this.valueId = valueId;
        this.quantity = quantity;
        this.price = Price;
        this.showConfirmationPopup = PopUp;
        this.confirmationText = ConfirmText;
    }


    /**
     * Unboxes quantity, so a null quantity throws NullPointerException. No lower bound is checked
     * here: a quantity of 1 becomes 0, and 0 becomes -1.
     */
    public void decreaseQuantity() {
        this.quantity -= 1;
    }

    public String getConfirmationText() {
        return confirmationText;
    }

    public String getFareType() {
        return fareType;
    }

    public Integer getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemSku() {
        return itemSku;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Boolean getShowConfirmationPopup() {
        return showConfirmationPopup;
    }

    public String getSmartCardId() {
        return smartCardId;
    }

    public Double getSmartCardLoadAmount() {
        return smartCardLoadAmount;
    }

    public Long getTripDate() {
        return tripDate;
    }

    public Integer getTripId() {
        return tripId;
    }

    public Integer getValueId() {
        return valueId;
    }

    /**
     * Like decreaseQuantity, this needs a non-null quantity; 2 becomes 3.
     */
    public void increaseQuantity() {
        this.quantity += 1;
    }

    public void setConfirmationText(String confirmationText) {
        this.confirmationText = confirmationText;
    }

    public void setFareType(String fareType) {
        this.fareType = fareType;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemSku(String itemSku) {
        this.itemSku = itemSku;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setShowConfirmationPopup(Boolean showConfirmationPopup) {
        this.showConfirmationPopup = showConfirmationPopup;
    }

    public void setSmartCardId(String smartCardId) {
        this.smartCardId = smartCardId;
    }

    public void setSmartCardLoadAmount(Double smartCardLoadAmount) {
        this.smartCardLoadAmount = smartCardLoadAmount;
    }

    public void setTripDate(Long tripDate) {
        this.tripDate = tripDate;
    }

    public void setTripId(Integer tripId) {
        this.tripId = tripId;
    }

    public void setValueId(Integer valueId) {
        this.valueId = valueId;
    }

    /**
     * Used for fare items with a name and SKU; the popup flag and confirmation text stay null.
     */
    public AddToCartItem(Integer itemId, Integer valueId, Integer quantity, Double price, String fareType, String itemName, String itemSku) {
        this.itemId = itemId;
        this.valueId = valueId;
        this.quantity = quantity;
        this.fareType = fareType;
        this.itemName = itemName;
        this.itemSku = itemSku;
        this.price = price;
    }

    /**
     * Same as the seven-argument constructor but also ties the item to a smart card.
     */
    public AddToCartItem(Integer itemId, Integer valueId, Integer quantity, Double price, String fareType, String itemName, String itemSku, String smartCardId) {
        this.itemId = itemId;
        this.valueId = valueId;
        this.quantity = quantity;
        this.fareType = fareType;
        this.itemName = itemName;
        this.itemSku = itemSku;
        this.price = price;
        this.smartCardId = smartCardId;
    }

    public AddToCartItem(Integer itemId, Integer valueId, Integer quantity, Double price, String fareType, String itemName, String itemSku, String smartCardId, Double smartCardLoadAmount) {
        this.itemId = itemId;
        this.valueId = valueId;
        // Quantity is set to 1 no matter which value is passed in the quantity argument.
        this.quantity = 1;
        this.fareType = fareType;
        this.itemName = itemName;
        this.itemSku = itemSku;
        // The smart card id and load amount record which card is loaded and by how much.
        this.smartCardId = smartCardId;
        this.smartCardLoadAmount = smartCardLoadAmount;
    }
}
