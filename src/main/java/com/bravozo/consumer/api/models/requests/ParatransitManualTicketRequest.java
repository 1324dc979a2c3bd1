/*
 * Carries a smart card id and an amount in public fields, set by the constructor but assignable
 * directly afterwards.
 */
package com.bravozo.consumer.api.models.requests;

public class ParatransitManualTicketRequest {
    public String smartCardId;
    public Double amount;

    public ParatransitManualTicketRequest(String smartCardId, Double amount) {
        this.smartCardId = smartCardId;
        this.amount = amount;
    }
}
