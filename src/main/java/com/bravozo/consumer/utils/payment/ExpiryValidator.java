package com.bravozo.consumer.utils.payment;

import android.text.Editable;
import android.text.Spanned;

import java.util.Calendar;
import java.util.Locale;

/**
 * The expiry date as MM/YY. month and year (four digits) are 0 until the field holds four
 * digits; the date is valid when the month is 1 to 12 and not before the current month.
 */
public class ExpiryValidator implements Validator {

    private static final int MAX_LENGTH = 5;

    public int month;
    public int year;

    @Override
    public String getValue() {
        return String.format(Locale.US, "%02d/%02d", month, year % 100);
    }

    @Override
    public boolean isValid() {
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return hasFullLength() && month >= 1 && month <= 12
                && (year > currentYear || (year == currentYear && month >= currentMonth));
    }

    @Override
    public boolean hasFullLength() {
        return year > 0;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int length = dest.length() - (dend - dstart) + (end - start);
        return length > MAX_LENGTH ? "" : null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() >= 4) {
            month = Integer.parseInt(digits.substring(0, 2));
            year = 2000 + Integer.parseInt(digits.substring(2, 4));
        } else {
            month = 0;
            year = 0;
        }
    }
}
