package com.bravozo.base.api.models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A seat reservation on a scheduled trip. tripDate and usageDate are epoch seconds; tripDate is
 * null while no trip is reserved and usageDate is set once the reservation is used.
 */
public class Trip implements Serializable {
    private Integer reservationId;
    private Integer tripId;
    private Long tripDate;
    private Long usageDate;
    private String tripHeadSign;

    public Integer getReservationId() {
        return reservationId;
    }

    public Long getTripDate() {
        return tripDate;
    }

    public Date getTripDateDate() {
        return tripDate == null ? null : new Date(tripDate * 1000L);
    }

    public Long getUsageDate() {
        return usageDate;
    }

    /**
     * For example "3/7 1:05PM - Downtown", or "Not reserved" while no trip is chosen.
     */
    public String getFormattedTripLabel() {
        if (tripDate == null) {
            return "Not reserved";
        }
        return new SimpleDateFormat("M/d h:mma", Locale.US).format(getTripDateDate()) + " - " + tripHeadSign;
    }

    /**
     * With several reservations on the ticket, the label says it is the next one.
     */
    public String getFormattedTripLabel(boolean multipleTrips) {
        return multipleTrips ? "Next trip: " + getFormattedTripLabel() : getFormattedTripLabel();
    }
}
