/*
 * Posts the whole item list as a single request body to the cart, so all items go in one call.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.requests.AddToCartItem;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface AddToCartController {
    @POST("/cart")
    Observable<Void> addToCart(@Body List<AddToCartItem> items);
}
