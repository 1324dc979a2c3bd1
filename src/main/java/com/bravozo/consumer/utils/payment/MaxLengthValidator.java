package com.bravozo.consumer.utils.payment;

import android.text.Editable;
import android.text.Spanned;

/**
 * Valid up to maxLength characters; longer input is refused.
 */
public class MaxLengthValidator implements Validator {

    private final int maxLength;
    private String value = "";

    public MaxLengthValidator(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        return value.length() <= maxLength;
    }

    @Override
    public boolean hasFullLength() {
        return value.length() >= maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int length = dest.length() - (dend - dstart) + (end - start);
        return length > maxLength ? "" : null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        value = s.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
