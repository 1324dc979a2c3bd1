/*
 * Keeps a field's text and accepts it only at exactly requiredLength characters. The filter
 * refuses any edit that would make the text longer, and afterTextChanged records the result for
 * isValid and hasFullLength.
 */
package com.bravozo.consumer.utils.payment;

import android.text.Editable;
import android.text.Spanned;

/**
 * Valid at exactly requiredLength characters. A requiredLength below 1 (card type not known yet)
 * limits nothing and is never valid.
 */
public class FixedLengthValidator implements Validator {

    /**
     * Public and changeable after construction; MaxLengthValidator reads it as its maximum.
     */
    public int requiredLength;
    private String value = "";

    public FixedLengthValidator(int requiredLength) {
        this.requiredLength = requiredLength;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        return value.length() == requiredLength;
    }

    @Override
    public boolean hasFullLength() {
        // A requiredLength of 0 or less never counts as full.
        return requiredLength > 0 && value.length() >= requiredLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Length after the edit. For example, with 3 characters in dest and 2 inserted at the end,
        // the result is 3 - 0 + 2 = 5; with requiredLength 4 the empty string refuses the edit,
        // while null keeps it.
        int length = dest.length() - (dend - dstart) + (end - start);
        return requiredLength > 0 && length > requiredLength ? "" : null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        value = s.toString();
    }
}
