/*
 * Bundles a ticket id, device id, stop code, route and optional location readings for an action on
 * a ticket.
 */
package com.bravozo.consumer.api.models;

public class TicketAction {

    private String ticketId;
    private String deviceId;
    private String runStopCode;
    private Integer routeId;
    private Double lat;
    private Double lng;
    private Float accuracy;
    private Float course;
    private Float speed;
    private Double alt;
    private Long locationTimestamp;

    /**
     * Leaves every location field null; the RouteTicket constructor is the one that carries a
     * location.
     */
    public TicketAction(String ticketId, String deviceId, String runStopCode, Integer routeId) {
        this.ticketId = ticketId;
        this.deviceId = deviceId;
        this.runStopCode = runStopCode;
        this.routeId = routeId;
    }

    /**
     * Copies the ticket's id, route and location readings at construction time. Set them on the
     * ticket first, because later changes to the ticket are not reflected here.
     */
    public TicketAction(RouteTicket ticket, String deviceId, String runStopCode) {
        this.ticketId = ticket.getTicketId();
        this.deviceId = deviceId;
        this.runStopCode = runStopCode;

        this.routeId = ticket.getRouteId();
        this.lat = ticket.getLat();
        this.lng = ticket.getLng();
        this.accuracy = ticket.getAccuracy();
        this.course = ticket.getCourse();
        this.speed = ticket.getSpeed();
        this.alt = ticket.getAlt();
        this.locationTimestamp = ticket.getLocationTimestamp();
    }
}
