package com.bravozo.base.api.models;

/**
 * An item of an order list, which tells the list what kind of row it is.
 */
public interface OrderItemBaseModel {
    int getOrderItemViewType();
}
