/*
 * Reserves a changed trip for a ticket, emitting the updated RouteTicket, and lists available
 * tickets. Cache constants for that list are declared alongside.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.TicketType;
import com.bravozo.consumer.api.models.requests.ChangeReservationRequest;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface TicketController {
    public static final String cacheFolder = "my_tickets";
    /**
     * This is the smallest cacheMaxAge among these controllers, while cacheMaxStale takes the
     * largest value used elsewhere.
     */
    public static final int cacheMaxAge = 2;
    public static final int cacheMaxStale = 31536000;

    @POST("/tickets/reserve")
    Observable<RouteTicket> changeTicketReservation(@Body ChangeReservationRequest changeReservationRequest);

    @GET("/tickets/available")
    Observable<List<TicketType>> getTickets();
}
