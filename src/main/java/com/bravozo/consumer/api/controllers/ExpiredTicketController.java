/*
 * Fetches the expired tickets as a TicketType list in one GET. It also declares a cache folder
 * name and two cache limits that the interface itself never reads.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.TicketType;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface ExpiredTicketController {
    public static final String cacheFolder = "my_tickets_expired";
    /**
     * As in the other controllers, the stale limit is far larger than the age limit.
     */
    public static final int cacheMaxAge = 43200;
    public static final int cacheMaxStale = 31536000;

    @GET("/tickets/expired")
    Observable<List<TicketType>> getTickets();
}
