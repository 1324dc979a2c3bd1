/*
 * Describes one institution a member may enrol with or verify against, and the institution types
 * that group them, as serializable data objects. Institution and InstitutionField offer plain
 * setters plus with methods that set a field and return the same object, so several values can be
 * set in one chained expression; InstitutionType also has with methods. Institution's getters
 * mostly return fields unchanged, but getImageUrl serves the logo field and getMemberVerifiedDate
 * converts a stored seconds count into a Date.
 */
package com.bravozo.consumer.api.models.institutions;

import java.io.Serializable;
import java.util.Date;

public class Institution implements Serializable {

    /**
     * A fixed serialization id keeps older serialized forms readable while the field layout stays
     * compatible.
     */
    private final static long serialVersionUID = 1014811444276745616L;
    /**
     * consentPromptText, logo and memberVerifiedDate have no setter or with method in this class.
     */
    private String consentPromptText;
    private String description;
    private String institutionId;
    private String logo;
    private Boolean memberEnrolled;
    /**
     * Stored as whole seconds since the Unix epoch, not milliseconds; see getMemberVerifiedDate.
     */
    private Long memberVerifiedDate;
    private String name;
    private String shortName;
    private String verifiedText;
    private String verifyText;

    public String getConsentPromptText() {
        return consentPromptText;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the logo field under a different name, so the stored property and the accessor name
     * differ.
     */
    public String getImageUrl() {
        return logo;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public Boolean getMemberEnrolled() {
        return memberEnrolled;
    }

    /**
     * Multiplies seconds by 1000 because Date takes milliseconds: a stored 60 gives new
     * Date(60000), one minute after the epoch. Returns null when the date is unset, so callers
     * must check it.
     */
    public Date getMemberVerifiedDate() {
        if (memberVerifiedDate != null) {
            return new Date(memberVerifiedDate * 1000);
        } else {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getVerifiedText() {
        return verifiedText;
    }

    public String getVerifyText() {
        return verifyText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInstitutionId(String institutionId) {
        this.institutionId = institutionId;
    }

    public void setMemberEnrolled(Boolean memberEnrolled) {
        this.memberEnrolled = memberEnrolled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setVerifiedText(String verifiedText) {
        this.verifiedText = verifiedText;
    }

    public void setVerifyText(String verifyText) {
        this.verifyText = verifyText;
    }

    /**
     * Each with method changes this object and returns it, so chained calls all act on one shared
     * instance, not on copies.
     */
    public Institution withDescription(String description) {
        this.description = description;
        return this;
    }

    public Institution withInstitutionId(String institutionId) {
        this.institutionId = institutionId;
        return this;
    }

    public Institution withMemberEnrolled(Boolean memberEnrolled) {
        this.memberEnrolled = memberEnrolled;
        return this;
    }

    public Institution withName(String name) {
        this.name = name;
        return this;
    }

    public Institution withShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public Institution withVerifiedText(String verifiedText) {
        this.verifiedText = verifiedText;
        return this;
    }

    public Institution withVerifyText(String verifyText) {
        this.verifyText = verifyText;
        return this;
    }

}
