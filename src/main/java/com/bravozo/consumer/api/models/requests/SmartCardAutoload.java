/*
 * Carries a smart card's autoload settings: which saved card pays, the amount, the threshold and
 * an on/off flag.
 */
package com.bravozo.consumer.api.models.requests;

public class SmartCardAutoload {
    private String smartCardId;
    private String autoloadCardId;
    /**
     * Double here, while Wallet keeps the autoload amount and threshold as Integer.
     */
    private Double autoloadAmount;
    private Double autoloadThreshold;
    private Boolean isAutoload;

    public SmartCardAutoload(String smartCardId, String autoloadCardId, Double autoloadAmount, Double autoloadThreshold, Boolean isAutoload) {
        this.smartCardId = smartCardId;
        this.autoloadCardId = autoloadCardId;
        this.autoloadAmount = autoloadAmount;
        this.autoloadThreshold = autoloadThreshold;
        this.isAutoload = isAutoload;
    }
}
