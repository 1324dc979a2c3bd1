/*
 * Lists the routes a ticket may use, by ticket id in the path, and posts a transfer request to the
 * cart. The transfer call emits the resulting RouteTicket.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.Route;
import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.TransferTicketModel;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface TicketZoneController {
    @GET("/routes/zones/{ticketId}")
    Observable<List<Route>> getAvailableZonesForTicket(@Path("ticketId") String ticketId);

    @POST("/cart/transfer/")
    Observable<RouteTicket> transferTicket(@Body TransferTicketModel transferTicketModel);
}
