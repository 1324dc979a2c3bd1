/*
 * Carries a paratransit application's status: request, approval and denial timestamps, a denial
 * message and an attached smart card wallet. Timestamps are held as epoch seconds in public
 * fields. Each call converts them to a Date or a US-locale string, and returns null when the
 * timestamp is absent. Approval depends only on whether an approval timestamp exists.
 */
package com.bravozo.consumer.api.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ParatransitAccountInfo {

    public String paratransitId;
    public Long paratransitRequestDate;
    public Long paratransitApprovedDate;
    public Long paratransitDeniedDate;
    public String paratransitDeniedMessage;
    public SmartCard wallet;

    public String getFormattedParatransitApprovedDate() {
        if (paratransitApprovedDate != null) {
            // Seconds become milliseconds, e.g. 90 becomes 90000, and the product is computed as a
            // long.
            Date date = new Date(paratransitApprovedDate * 1000L);
            // Builds a new formatter on each call, using the default time zone, so no formatter
            // state is shared between calls. Month and day are zero-padded.
            return new SimpleDateFormat("MM/dd/yy h:mm a", Locale.US).format(date);
        }
        return null;
    }

    public String getFormattedParatransitDeniedDate() {
        if (paratransitDeniedDate != null) {
            Date date = new Date(paratransitDeniedDate * 1000L);
            // Unlike the request and approval strings, month and day are not zero-padded here, so
            // a single-digit month prints as 3 rather than 03.
            return new SimpleDateFormat("M/d/yy h:mm a", Locale.US).format(date);
        }
        return null;
    }

    public String getFormattedParatransitRequestDate() {
        if (paratransitRequestDate != null) {

            Date date = new Date(paratransitRequestDate * 1000L);
            return new SimpleDateFormat("MM/dd/yy h:mm a", Locale.US).format(date);
        }
        return null;
    }

    public Date getParatransitApprovedDate() {
        if (paratransitApprovedDate != null)
            return new Date(paratransitApprovedDate * 1000L);
        return null;
    }

    public Date getParatransitDeniedDate() {
        if (paratransitDeniedDate != null) {
            return new Date(paratransitDeniedDate * 1000L);
        }
        return null;
    }

    public String getParatransitDeniedMessage() {
        return paratransitDeniedMessage;
    }

    public String getParatransitId() {
        return paratransitId;
    }

    public Date getParatransitRequestDate() {
        if (paratransitRequestDate != null) {
            return new Date(paratransitRequestDate * 1000L);
        }
        return null;
    }

    public SmartCard getWallet() {
        return wallet;
    }

    /**
     * True whenever an approval timestamp is present, even when a denial timestamp is also set.
     */
    public Boolean isApproved() {
        return getParatransitApprovedDate() != null;
    }

    public void setParatransitDeniedDate(Long paratransitDeniedDate) {
        this.paratransitDeniedDate = paratransitDeniedDate;
    }

    public void setParatransitDeniedMessage(String paratransitDeniedMessage) {
        this.paratransitDeniedMessage = paratransitDeniedMessage;
    }
}
