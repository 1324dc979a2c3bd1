package com.bravozo.consumer.utils.payment;

import android.text.InputFilter;
import android.text.TextWatcher;

/**
 * Watches one card field: as a TextWatcher it keeps the field's value, as an InputFilter it
 * refuses input beyond the field's full length.
 */
public interface Validator extends InputFilter, TextWatcher {

    String getValue();

    boolean isValid();

    boolean hasFullLength();

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
