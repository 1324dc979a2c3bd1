/*
 * Derives ticket codes from a SHA-256 hex hash of a fixed prefix, the key and the UTC calendar
 * fields of the issue date, which defaults to construction time. The secret and the verification
 * code are both slices of that hash.
 */
package com.bravozo.base;

import com.bravozo.base.utils.CryptoUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Signing {
    private String mKey;
    private Date mIssueDate;

    public Signing (String key) {
        mKey = key;
        mIssueDate = new Date();
    }

    public Signing(String key, Date date) {
        mKey = key;
        mIssueDate = date;
    }

    private String hashForIssueDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
        c.setTime(mIssueDate);

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, hence the +1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        // No separators or padding, so month 1 with day 12 and month 11 with day 2 both give 112
        // here.
        String dateString = String.format("%d%d%d%d", year,
                month, day, dayOfWeek);

        String input = "BRAVOZO" + mKey + dateString;

        byte[] hashValue = CryptoUtils.getSHA256Hash(input);

        return CryptoUtils.bin2hex(hashValue);
    }

    public String ticketSecret() {
        return hashForIssueDate().substring(0, 16);
    }

    public String ticketVerificationCode() {
        Calendar c = Calendar.getInstance();

        // Uses today's local weekday, not the issue date's. Values 1 to 7 times 8 give offsets 8
        // to 56, so Tuesday (3) reads characters 24 to 31. Those 8 hex digits fit in a long, %
        // 9999 leaves 0 to 9998, and the format pads so that 42 becomes "0042".
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) * 8;
        String hex = hashForIssueDate().substring(dayOfWeek, dayOfWeek + 8);

        long verificationCode = Long.parseLong(hex, 16) % 9999;

        return String.format("%04d", verificationCode);
    }
}
