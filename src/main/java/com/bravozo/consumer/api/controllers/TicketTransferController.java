/*
 * Lists the routes that a given ticket can be transferred to, keyed by ticket id in the path.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.Route;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface TicketTransferController {
    @GET("/transfer/zones/{ticketId}")
    Observable<List<Route>> getTransferableZonesForTicket(@Path("ticketId") String ticketId);
}
