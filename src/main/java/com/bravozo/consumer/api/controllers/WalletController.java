/*
 * Enables the smart-card wallet, lists the account's smart cards and updates a card's autoload
 * settings. The two POSTs return no payload, so their effect shows only in a later getSmartCards
 * call.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.SmartCard;
import com.bravozo.consumer.api.models.requests.SmartCardAutoload;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface WalletController {
    public static final String cacheFolder = "wallet";
    public static final int cacheMaxAge = 60;
    public static final int cacheMaxStale = 604800;

    /**
     * There is no body parameter, so Retrofit sends this POST with an empty body.
     */
    @POST("/smart-card/wallet/")
    Observable<Void> enableWallet();

    @GET("/smart-card/cards/")
    Observable<List<SmartCard>> getSmartCards();

    @POST("/smart-card/card/autoload/")
    Observable<Void> updateWalletAutoload(@Body SmartCardAutoload smartCardAutoload);
}
