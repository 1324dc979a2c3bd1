package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.RouteTicket;
import com.bravozo.consumer.api.models.TicketAction;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ValidateTicketController {
    /**
     * Like activate and transfer, this returns the updated RouteTicket.
     */
    @POST("/validate/ticket/")
    Observable<RouteTicket> validate(@Body TicketAction ticketAction);
}
