/*
 * Fetches the schedule information for one route by id, so route 7 requests /schedule/7. Cache
 * constants for callers are declared alongside.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.schedule.ScheduleInformation;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface ScheduleInformationController {
    public static final String cacheFolder = "schedule_information";
    public static final int cacheMaxAge = 1800;
    public static final int cacheMaxStale = 2592000;

    @GET("/schedule/{transferRouteId}")
    Observable<ScheduleInformation> getSchedule(@Path("transferRouteId") Integer transferRouteId);
}
