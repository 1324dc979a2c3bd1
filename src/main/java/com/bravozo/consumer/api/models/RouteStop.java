/*
 * Describes a stop on a route, including its zone and an optional transfer price.
 */
package com.bravozo.consumer.api.models;

import java.io.Serializable;

public class RouteStop implements Serializable {

    /**
     * Primitive, so an absent id reads as 0 rather than null.
     */
    private int stopId;
    private String stopName;
    private Double transferPrice;
    private String zoneId;
    private String zoneName;

    public int getStopId() {
        return stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public Double getTransferPrice() {
        return transferPrice;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }
}
