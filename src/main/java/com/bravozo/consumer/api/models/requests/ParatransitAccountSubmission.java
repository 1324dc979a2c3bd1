/*
 * Carries a single paratransit id, set once by the constructor and never exposed by a getter.
 */
package com.bravozo.consumer.api.models.requests;

public class ParatransitAccountSubmission {
    private String paratransitId;

    public ParatransitAccountSubmission(String paratransitId) {
        this.paratransitId = paratransitId;
    }
}
