/*
 * Pairs a display title with a URL for one navigation link entry.
 */
package com.bravozo.consumer.api.models;

public class LeftNavigationLinkItem {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
