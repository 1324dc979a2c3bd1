/*
 * Posts a ticket action to the transfer endpoint and emits the updated RouteTicket decoded from
 * the response.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.TicketAction;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface TransferTicketController {
    @POST("/transfer/ticket/")
    Observable<RouteTicket> transfer(@Body TicketAction ticketAction);
}
