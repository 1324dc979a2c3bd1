package com.bravozo.consumer.utils.payment;

import android.text.Editable;
import android.text.Spanned;

import io.card.payment.CardType;

/**
 * The card number's digits. Full at the length of the card type they start with (16 while the
 * type is unknown); valid when the type is known, the length is full and the Luhn check passes.
 */
public class CardNumberValidator implements Validator {

    private String value = "";

    private static String digits(CharSequence text) {
        return text.toString().replaceAll("\\D", "");
    }

    private static int fullLength(String number) {
        int length = CardType.fromCardNumber(number).numberLength();
        return length > 0 ? length : 16;
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        return CardType.fromCardNumber(value).numberLength() == value.length() && passesLuhn(value);
    }

    @Override
    public boolean hasFullLength() {
        return value.length() >= fullLength(value);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String number = digits(new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()));
        return number.length() > fullLength(number) ? "" : null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        value = digits(s);
    }
}
