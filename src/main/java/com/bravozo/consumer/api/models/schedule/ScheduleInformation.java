/*
 * Top-level holder that pairs a list of stops with a list of schedules; both lists are null until
 * their setters run.
 */
package com.bravozo.consumer.api.models.schedule;

import java.util.List;

public class ScheduleInformation {

    private List<ScheduleStop> stops = null;

    private List<Schedule> schedules = null;

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public List<ScheduleStop> getStops() {
        return stops;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    public void setStops(List<ScheduleStop> stops) {
        this.stops = stops;
    }
}
