package com.bravozo.consumer.api.models.schedule;

/**
 * One stop of a scheduled trip. The departure time is display text, as the server sends it.
 */
public class ScheduleTripStop {

    private Integer stopId;

    private String departureTime;

    public String getDepartureTime() {
        return departureTime;
    }
}
