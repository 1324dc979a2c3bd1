/*
 * Extends the base Ticket with a route id, a set of location readings and a transferable flag. The
 * nine constructor arguments are passed unchanged to Ticket. The readings are coordinates,
 * accuracy, course, speed, altitude and a timestamp. The route and location fields start null and
 * are filled by setters. TicketAction's RouteTicket constructor copies them into an action
 * request.
 */
package com.bravozo.consumer.api.models;

import com.bravozo.base.api.models.Ticket;

public class RouteTicket extends Ticket {

    public RouteTicket(Long createdTimestamp, Long activationTimestamp, Long validFrom, Long validTo, String ticketId, String description, String sku, String deviceId, String typeId) {
        super(createdTimestamp, activationTimestamp, validFrom, validTo, ticketId, description, sku, deviceId, typeId);
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Double getAlt() {
        return alt;
    }

    public Float getCourse() {
        return course;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Long getLocationTimestamp() {
        return locationTimestamp;
    }

    public Integer getRouteId() {
        return routeId;
    }

    public Float getSpeed() {
        return speed;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAlt(Double alt) {
        this.alt = alt;
    }

    public void setCourse(Float course) {
        this.course = course;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setLocationTimestamp(Long locationTimestamp) {
        this.locationTimestamp = locationTimestamp;
    }

    public void setRouteId(Integer routeId) {
        this.routeId = routeId;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    private Integer routeId;
    private Double lat;
    private Double lng;
    private Float accuracy;
    private Float course;
    private Float speed;
    private Double alt;
    private Long locationTimestamp;

    /**
     * Primitive with no setter, so it reads false unless some other code writes the field.
     */
    private boolean isTransferable;

    public boolean getIsTransferable() {
        return isTransferable;
    }
}
