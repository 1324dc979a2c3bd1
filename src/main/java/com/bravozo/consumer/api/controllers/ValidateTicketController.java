package com.bravozo.consumer.api.controllers;

import com.bravozo.base.api.models.Ticket;
import com.bravozo.consumer.api.models.TicketAction;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ValidateTicketController {
    /**
     * Unlike activate and transfer, this returns a base Ticket, not a RouteTicket.
     */
    @POST("/validate/ticket/")
    Observable<Ticket> validate(@Body TicketAction ticketAction);
}
