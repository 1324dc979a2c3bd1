/*
 * Names a ticket together with the route and zone it transfers to.
 */
package com.bravozo.consumer.api.models;

public class TransferTicketModel {

    public int transferRouteId;
    public String ticketId;
    public String transferZoneId;
}
