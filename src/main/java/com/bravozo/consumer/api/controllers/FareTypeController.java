/*
 * Reads fare types, either the whole list or filtered by trip, always from the same path.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.FareType;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface FareTypeController {
    public static final String cacheFolder = "faretypes";
    public static final int cacheMaxAge = 300;
    public static final int cacheMaxStale = 86400;

    @GET("/faretypes")
    Observable<List<FareType>> getFareTypes();

    @GET("/faretypes")
    Observable<List<FareType>> getFareTypes(@Query("tripId") Integer tripId, @Query("tripDate") Long tripDate);
}
