/*
 * Builds a wallet payment request, setting the inherited paymentType to
 * PaymentMethod.PAYMENT_METHOD_WALLET and taking only the wallet's smart card id.
 */
package com.bravozo.consumer.api.models.requests;

import com.bravozo.consumer.api.models.PaymentMethod;
import com.bravozo.consumer.api.models.Wallet;

public class WalletPaymentRequest extends PaymentRequest {
    private WalletPayment walletPayment;

    public WalletPaymentRequest(Wallet wallet) {
        this.paymentType = PaymentMethod.PAYMENT_METHOD_WALLET;
        // wallet must not be null, since getSmartCardId is called on it; only the id is kept, not
        // the Wallet itself.
        this.walletPayment = new WalletPayment(wallet.getSmartCardId());

    }
}
