/*
 * Base class for payment requests, holding optional device location readings and a payment type
 * code that subclasses set in their constructors. The location fields are boxed and start as null,
 * so any reading that is never set stays null.
 */
package com.bravozo.consumer.api.models.requests;

import java.io.Serializable;

public class PaymentRequest implements Serializable {
    private Double lat;
    private Double lng;
    private Double alt;
    private Float accuracy;
    private Float speed;
    private Float course;
    /**
     * A Long timestamp kept apart from the coordinates; its unit is not defined in this class.
     */
    private Long locationTimestamp;
    /**
     * A primitive int, so it is 0 until a subclass constructor assigns it.
     */
    protected int paymentType;

    public int getPaymentType() {
        return paymentType;
    }


    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAlt(Double alt) {
        this.alt = alt;
    }

    public void setCourse(Float course) {
        this.course = course;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setLocationTimestamp(Long locationTimestamp) {
        this.locationTimestamp = locationTimestamp;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

}
