/*
 * Asks to move an existing reservation to another trip and trip date, with all three values fixed
 * at construction and read back through getters.
 */
package com.bravozo.consumer.api.models.requests;

public class ChangeReservationRequest {
    private Integer reservationId;
    private Integer tripId;
    /**
     * A Long timestamp, not a Date; its unit is not defined in this class.
     */
    private Long tripDate;

    public ChangeReservationRequest(Integer reservationId, Integer tripId, Long tripDate) {
        this.reservationId = reservationId;
        this.tripId = tripId;
        this.tripDate = tripDate;
    }

    public Integer getReservationId() {
        return reservationId;
    }

    public Long getTripDate() {
        return tripDate;
    }

    public Integer getTripId() {
        return tripId;
    }
}
