package com.bravozo.consumer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.card.payment.CardType;

public class Utils {

    /**
     * Card type ids as the server numbers them; an id's place in this array is the id less one.
     */
    private static final CardType[] CARD_TYPES = {CardType.VISA, CardType.MASTERCARD, CardType.AMEX,
            CardType.DISCOVER, CardType.JCB, CardType.DINERSCLUB};

    /**
     * Unknown ids give CardType.UNKNOWN.
     */
    public static CardType getCardTypeFromInt(int cardTypeId) {
        if (cardTypeId < 1 || cardTypeId > CARD_TYPES.length) {
            return CardType.UNKNOWN;
        }
        return CARD_TYPES[cardTypeId - 1];
    }

    /**
     * A card type the server does not take gives 0.
     */
    public static int getIdFromCardType(CardType cardType) {
        for (int i = 0; i < CARD_TYPES.length; i++) {
            if (CARD_TYPES[i] == cardType) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Opens "transloc://" + target in the app that handles it; null when no installed app does.
     */
    public static Intent getTransLocAppFromDeepLink(Context context, String target) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("transloc://" + target));
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
