package com.bravozo.consumer.api.models;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Base trip data. tripStartTime is in epoch seconds.
 */
public class TripViewModel implements Serializable {

    /**
     * Builds "M/D h:mmAM - headsign" in the default time zone. Hour 0 shows as 12 and hour 14 as
     * 2. Minute 7 shows as 07, and the month is shifted from zero-based. The start time must be
     * non-null.
     */
    public String getFormattedDisplay() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getTripStartTime() * 1000);

        int d = cal.get(Calendar.DAY_OF_MONTH);
        int mo = cal.get(Calendar.MONTH);
        int ap = cal.get(Calendar.AM_PM);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        if (h > 12) {
            h = h - 12;
        }
        int mi = cal.get(Calendar.MINUTE);

        String dT = String.valueOf(mo + 1) + "/" + String.valueOf(d) + " ";
        dT += (h == 0 ? "12" : String.valueOf(h)) + ":";
        dT += (mi < 10 ? "0" + String.valueOf(mi) : String.valueOf(mi));
        dT += (ap != 0 ? "PM" : "AM") + " - ";
        dT += getTripHeadSign();

        return dT;
    }

    public Integer getAvailableCapacity() {
        return availableCapacity;
    }

    public Boolean getInbound() {
        return isInbound;
    }

    public Boolean getNextDay() {
        return isNextDay;
    }

    public String getTripHeadSign() {
        return tripHeadSign;
    }

    public Integer getTripId() {
        return tripId;
    }

    public Long getTripStartTime() {
        return tripStartTime;
    }

    protected Integer availableCapacity;

    protected Boolean isInbound;

    protected Boolean isNextDay;

    protected String tripHeadSign;

    protected Integer tripId;

    protected Long tripStartTime;
}
