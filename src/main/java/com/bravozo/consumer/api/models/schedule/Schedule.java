/*
 * Plain data holder for one named schedule: its identifier and the list of trips it runs, read and
 * written only through getters and setters. trips stays null until setTrips is called.
 */
package com.bravozo.consumer.api.models.schedule;

import java.util.List;

public class Schedule {

    private String name;

    private Long scheduleId;

    private List<ScheduleTrip> trips = null;

    public String getName() {
        return name;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public List<ScheduleTrip> getTrips() {
        return trips;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setTrips(List<ScheduleTrip> trips) {
        this.trips = trips;
    }
}
