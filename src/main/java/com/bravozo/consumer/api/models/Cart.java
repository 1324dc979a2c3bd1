/*
 * Models a shopping cart as a list of line items plus order-level amounts. Every amount is read
 * through a getter. getTotal replaces a missing total with 0, while the other amounts return null
 * when unset. getTotalCount works out the unit count from the items list.
 */
package com.bravozo.consumer.api.models;

import java.util.ArrayList;
import java.util.List;

public class Cart {

    private List<CartItem> items = new ArrayList<CartItem>();
    private String orderId;
    private Double subtotal;
    private Double discount;
    private Double qtyDiscount;
    private Double convenienceFee;
    private Double total;

    public Double getConvenienceFee() {
        return convenienceFee;
    }

    public Double getDiscount() {
        return discount;
    }

    public List<CartItem> getItems() {
        return items;
    }

    public String getOrderId() {
        return orderId;
    }

    public Double getQtyDiscount() {
        return qtyDiscount;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public Double getTax() {
        return tax;
    }

    /**
     * Returns 0 when no total was set, so callers can do arithmetic without a null check.
     */
    public Double getTotal() {
        if (total == null) {
            return 0d;
        }
        else {
            return total;
        }
    }

    private Double tax;

    /**
     * Sums the item quantities: quantities 2 and 3 give 5, and an empty cart gives 0. Each
     * quantity must be non-null because it is unboxed into the int sum.
     */
    public Integer getTotalCount() {
        int total = 0;

        for (CartItem item : getItems()) {
            total += item.getQuantity();
        }

        return total;
    }
}
