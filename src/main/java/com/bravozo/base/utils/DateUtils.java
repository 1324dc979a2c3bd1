package com.bravozo.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static String GetFormattedDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * Whole days from earlier to later: 0 when they are less than a day apart.
     */
    public static long daysAfterDates(Date later, Date earlier) {
        return (later.getTime() - earlier.getTime()) / DAY_MILLIS;
    }
}
