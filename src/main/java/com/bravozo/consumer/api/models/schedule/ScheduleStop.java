package com.bravozo.consumer.api.models.schedule;

/**
 * A stop of a route's schedule. The stops of each trip follow the same order.
 */
public class ScheduleStop {

    private Integer stopId;

    private String name;

    public String getName() {
        return name;
    }
}
