/*
 * Posts a ticket action to the activation endpoint and emits the updated RouteTicket decoded from
 * the response body.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.TicketAction;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ActivateTicketController {
    @POST("/activate/ticket/")
    Observable<RouteTicket> activate(@Body TicketAction ticketAction);
}
