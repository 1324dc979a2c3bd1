/*
 * Adds, saves and deletes stored cards. addSavedCard sends an io.card.payment CreditCard as the
 * body, whereas saveCard sends a CardRequest model.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.requests.CardRequest;

import io.card.payment.CreditCard;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface SaveCardController {
    @POST("account/saved-cards")
    Observable<Void> addSavedCard(@Body CreditCard creditCard);

    /**
     * The id fills the path, so "abc" sends DELETE /account/saved-cards/abc.
     */
    @DELETE("/account/saved-cards/{cardId}")
    Observable<Void> deleteCard(@Path("cardId") String cardId);

    @POST("/account/saved-cards")
    Observable<Void> saveCard(@Body CardRequest cardRequest);
}
