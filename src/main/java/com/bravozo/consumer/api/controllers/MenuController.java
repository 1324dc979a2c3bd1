/*
 * Loads the navigation menu entries from settings in one GET. It also declares a cache folder name
 * and two age limits that this interface does not read itself.
 */
package com.bravozo.consumer.api.controllers;

import com.bravozo.consumer.api.models.LeftNavigationLinkItem;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface MenuController {
    public static final String cacheFolder = "menu";
    public static final int cacheMaxAge = 600;
    public static final int cacheMaxStale = 31536000;

    @GET("/settings/menu")
    Observable<List<LeftNavigationLinkItem>> getMenuItems();
}
