/*
 * Fetches the current cart with one GET that sends no parameters.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.Cart;

import retrofit2.http.GET;

import rx.Observable;

public interface CartController {
    @GET("/cart")
    Observable<Cart> getCart();
}
