/*
 * Looks up schedules for one day by route, both for booking trips and for replacing a reserved
 * trip. A separate POST returns a route's daily schedule built from a request object. The date is
 * passed as a caller-formatted string and never parsed here.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.RouteSchedule;
import com.bravozo.consumer.api.models.TripViewModel;
import com.bravozo.consumer.api.models.requests.RouteScheduleRequest;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface ScheduleController {
    /**
     * Path values fill in order, so route 7, date "d" and reservation 3 request
     * /route/7/schedule/d/reservation/3. Retrofit rejects a null path value with an exception.
     */
    @GET("/route/{transferRouteId}/schedule/{selectedDate}/reservation/{reservationId}")
    Observable<List<TripViewModel>> replacementTripsForSelectedDay(@Path("transferRouteId") Integer transferRouteId, @Path("selectedDate") String selectedDate, @Path("reservationId") Integer reservationId);

    @POST("/schedule/dailyschedule")
    Observable<RouteSchedule> routeScheduleForSelectedDay(@Body RouteScheduleRequest routeScheduleRequest);

    @GET("/route/{transferRouteId}/schedule/{selectedDate}")
    Observable<List<TripViewModel>> tripsForSelectedDay(@Path("transferRouteId") Integer transferRouteId, @Path("selectedDate") String selectedDate);
}
