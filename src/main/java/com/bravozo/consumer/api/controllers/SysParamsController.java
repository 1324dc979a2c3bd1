/*
 * Fetches two separate parameter lists, paratransit and consumer, each as SysParam entries from
 * its own settings path. The interface declares a single set of cache constants for both.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.base.api.models.SysParam;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface SysParamsController {
    public static final String cacheFolder = "sysparams";
    public static final int cacheMaxAge = 900;
    public static final int cacheMaxStale = 31536000;

    @GET("/settings/params/paratransit")
    Observable<List<SysParam>> getParatransitSysParams();

    @GET("/settings/params/consumer")
    Observable<List<SysParam>> getSysParams();
}
