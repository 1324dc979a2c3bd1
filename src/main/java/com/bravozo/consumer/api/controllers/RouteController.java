/*
 * Fetches every scheduled route in one GET; the route cache constants declared here are not read
 * within the interface.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.Route;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface RouteController {
    public static final String cacheFolder = "route";
    public static final int cacheMaxAge = 600;
    public static final int cacheMaxStale = 604800;

    @GET("/schedule/routes")
    Observable<List<Route>> getRoutes();
}
