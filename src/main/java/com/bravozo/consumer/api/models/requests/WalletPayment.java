package com.bravozo.consumer.api.models.requests;

import java.io.Serializable;

/**
 * The wallet a payment is charged to. Serializable, because the payment request travels in
 * Intents.
 */
public class WalletPayment implements Serializable {
    private String smartCardId;

    public WalletPayment(String smartCardId) {
        this.smartCardId = smartCardId;
    }
}
