/*
 * Holds a route's timetable split into inbound and outbound trips, each with its ordered stop
 * times, plus stops for each direction as nested string lists. The nested trip type extends
 * TripViewModel, reusing its start time, head sign and display label, and adds a stop list.
 */
package com.bravozo.consumer.api.models;

import java.util.List;

public class RouteSchedule {
    private List<ScheduleTripFullViewModel> inBoundTrips;

    public List<ScheduleTripFullViewModel> getInBoundTrips() {
        return inBoundTrips;
    }

    public List<ScheduleTripFullViewModel> getOutBoundTrips() {
        return outBoundTrips;
    }

    public List<List<String>> getInBoundStops() {
        return inBoundStops;
    }

    public List<List<String>> getOutBoundStops() {
        return outBoundStops;
    }

    public String getName() {
        return name;
    }

    public Integer getRouteId() {
        return routeId;
    }

    private List<ScheduleTripFullViewModel> outBoundTrips;

    /**
     * Each inner list is a group of strings, kept as received and not interpreted here.
     */
    private List<List<String>> inBoundStops;
    private List<List<String>> outBoundStops;

    private String name;
    private Integer routeId;

    /**
     * A non-static inner class, so each instance belongs to an enclosing RouteSchedule and cannot
     * be created without one.
     */
    public class ScheduleTripFullViewModel extends TripViewModel {

        public List<ScheduleTripStopViewModel> getStops() {
            return stops;
        }

        private List<ScheduleTripStopViewModel> stops;

    }

    /**
     * Arrival and departure times are kept as strings and are not parsed here. Like the trip type,
     * it is non-static and needs an enclosing RouteSchedule.
     */
    public class ScheduleTripStopViewModel {

        public String getArrivalTime() {
            return arrivalTime;
        }

        public String getDepartureTime() {
            return departureTime;
        }

        public Integer getRunStopId() {
            return runStopId;
        }

        public Integer getStopId() {
            return stopId;
        }

        public String getStopName() {
            return stopName;
        }

        public Integer getTripId() {
            return tripId;
        }

        public Integer getTripStopId() {
            return tripStopId;
        }

        private String arrivalTime;
        private String departureTime;
        private Integer runStopId;
        private Integer stopId;
        private String stopName;
        private Integer tripId;
        private Integer tripStopId;
    }
}
