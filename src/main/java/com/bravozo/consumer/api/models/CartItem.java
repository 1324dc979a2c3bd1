/*
 * Holds one cart line: the item's identity, unit price, quantity, and its separate discount, tax
 * and shipping amounts. getTotal is the only computed value.
 */
package com.bravozo.consumer.api.models;

public class CartItem {

    private Double discount;
    private Integer itemId;
    private String itemName;
    private Double lineTax;
    private Integer orderId;
    private Integer orderItemId;
    private Double price;
    private Integer quantity;
    private Integer recipientId;
    private String sku;
    private Double shipping;
    private Double shippingTax;
    private String fareType;
    private String imageUrl;

    public Double getDiscount() {
        return discount;
    }

    public String getFareType() {
        return fareType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public Double getLineTax() {
        return lineTax;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public Integer getOrderItemId() {
        return orderItemId;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public Integer getRecipientId() {
        return recipientId;
    }

    public String getSKU() {
        return sku;
    }

    public Double getShipping() {
        return shipping;
    }

    public Double getShippingTax() {
        return shippingTax;
    }

    /**
     * Multiplies unit price by quantity, e.g. 2.5 × 3 = 7.5. Discount, lineTax, shipping and
     * shippingTax are not included. Both price and quantity must be non-null because they are
     * unboxed here.
     */
    public double getTotal() {
        return price * quantity;
    }
}
