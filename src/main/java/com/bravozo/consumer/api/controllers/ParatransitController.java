/*
 * Groups the paratransit calls. The account's paratransit id is read and submitted on one path, by
 * GET and by POST. Reload items are looked up by fare type name, and a manual ticket purchase
 * returns a Ticket. Submitting the id returns no payload, so the result is only seen through a
 * later read.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.base.api.models.Ticket;
import com.bravozo.consumer.api.models.FareType;
import com.bravozo.consumer.api.models.ParatransitAccountInfo;
import com.bravozo.consumer.api.models.requests.ParatransitAccountSubmission;
import com.bravozo.consumer.api.models.requests.ParatransitManualTicketRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface ParatransitController {
    public static final String cacheFolder = "paratransit";
    public static final int cacheMaxAge = 60;
    public static final int cacheMaxStale = 31536000;

    @GET("/account/paratransit-id/")
    Observable<ParatransitAccountInfo> getParatransitAccountInfo();

    /**
     * The caller's name fills the first path segment, so "reload" requests /reload/items/.
     * Retrofit URL-encodes the value, so a slash in it does not add a segment. This returns a
     * single FareType, not a list.
     */
    @GET("/{paratransitReloadFareType}/items/")
    Observable<FareType> getParatransitReloadItems(@Path("paratransitReloadFareType") String paratransitReloadFareType);

    @POST("/tickets/paratransit/")
    Observable<Ticket> purchaseManualParatransitTicket(@Body ParatransitManualTicketRequest paratransitManualTicketRequest);

    @POST("/account/paratransit-id/")
    Observable<Void> submitParatransitAccountId(@Body ParatransitAccountSubmission paratransitAccountSubmission);
}
