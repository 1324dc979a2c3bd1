/*
 * Request body of the push-token call, with both values fixed at construction.
 */
package com.bravozo.base.api.models;

public class DevicePushToken {
    private String deviceId;
    private String pushToken;

    public DevicePushToken(String deviceId, String pushToken) {
        this.deviceId = deviceId;
        this.pushToken = pushToken;
    }
}
