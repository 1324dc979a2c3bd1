/*
 * Asks for a route's schedule on a chosen date, optionally tied to a reservation. With the
 * two-argument constructor reservationId stays null; the three-argument one sets it. There are no
 * setters, so the values stay as built.
 */
package com.bravozo.consumer.api.models.requests;

import java.util.Date;

public class RouteScheduleRequest {
    private Integer routeId;
    private Date selectedDate;
    private Integer reservationId;

    /**
     * The parameter id is stored as routeId.
     */
    public RouteScheduleRequest(Integer id, Date selectedDate) {
        this.routeId = id;
        this.selectedDate = selectedDate;

    }

    public Integer getReservationId() {
        return reservationId;
    }

    public Integer getRouteId() {
        return routeId;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }
    /**
     * Adds the reservation id, for example when a schedule is looked up in order to change a
     * booking.
     */
    public RouteScheduleRequest(Integer id, Date selectedDate, Integer reservationId) {
        this.routeId = id;
        this.selectedDate = selectedDate;
        this.reservationId = reservationId;
    }
}
