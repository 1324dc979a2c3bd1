/*
 * Data holder for one trip of a schedule: a direction flag, head sign, start time and the ordered
 * stops it visits, with plain getters and setters.
 */
package com.bravozo.consumer.api.models.schedule;

import java.util.List;

public class ScheduleTrip {

    /**
     * Boxed Boolean, so getIsInbound returns null when the direction was never set.
     */
    private Boolean isInbound;

    private List<ScheduleTripStop> stops = null;

    private String tripHeadSign;

    /**
     * Kept as raw text; no parsing or time format is applied here.
     */
    private String tripStartTime;

    public Boolean getIsInbound() {
        return isInbound;
    }

    public List<ScheduleTripStop> getStops() {
        return stops;
    }

    public String getTripHeadSign() {
        return tripHeadSign;
    }

    public String getTripStartTime() {
        return tripStartTime;
    }

    public void setIsInbound(Boolean isInbound) {
        this.isInbound = isInbound;
    }

    public void setStops(List<ScheduleTripStop> stops) {
        this.stops = stops;
    }

    public void setTripHeadSign(String tripHeadSign) {
        this.tripHeadSign = tripHeadSign;
    }

    public void setTripStartTime(String tripStartTime) {
        this.tripStartTime = tripStartTime;
    }
}
