package com.bravozo.consumer.adapters.sharedinterfaces;

/**
 * An interface to represent a simple FareType parent item, used in expandable lists
 */
public interface FareTypeInterface
{
    /**
     * Returns the fare type string
     */
    String getFareType();

    /**
     * Returns a string with a url defining the location of an image
     */
    String getImageUrl();
}
