package com.bravozo.consumer.api.models;

import java.io.Serializable;
import java.util.List;

/**
 * A route with its stops. Unlike other models, the stop list has no initializer and may be null.
 */
public class Route implements Serializable {

    private String name;
    private Integer routeId;
    private String shortName;
    private List<RouteStop> stops;

    public String getName() {
        return name;
    }

    public Integer getRouteId() {
        return routeId;
    }

    public String getShortName() {
        return shortName;
    }

    public List<RouteStop> getStops() {
        return stops;
    }

    // Intentionally ignores the given list; stops are kept as received from the API.
    public void setStops(List<RouteStop> stops) {
    }
}
