/*
 * Holds a trip's start time, head sign, available capacity and direction flags.
 * getFormattedDisplay builds a one-line label from the start time and head sign.
 */
package com.bravozo.consumer.api.models;

import java.io.Serializable;
import java.util.Calendar;

public class TripViewModel implements Serializable {

    /**
     * Converts the start time from seconds to milliseconds in the default time zone, then formats
     * month/day and 12-hour time. For example, month index 2, day 7, 13:05 gives "3/7 1:05PM - "
     * followed by the head sign. Hour 0 prints as 12 and minutes are zero-padded. tripStartTime
     * must be non-null because it is unboxed.
     */
    public String getFormattedDisplay() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getTripStartTime() * 1000);

        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based, which is why 1 is added when building the label.
        int month = cal.get(Calendar.MONTH);
        int amPm = cal.get(Calendar.AM_PM);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // Turns hours 13–23 into 1–11. Hour 12 stays 12, and AM_PM still reports PM for it.
        if (hour > 12) {
            hour = hour - 12;
        }
        int minute = cal.get(Calendar.MINUTE);

        String display = String.valueOf(month + 1) + "/" + String.valueOf(day) + " ";
        display += (hour == 0 ? "12" : String.valueOf(hour)) + ":";
        display += (minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute));
        display += (amPm != Calendar.AM ? "PM" : "AM") + " - ";
        display += getTripHeadSign();

        return display;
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
