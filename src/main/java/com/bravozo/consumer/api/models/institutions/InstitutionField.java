/*
 * Describes one field of an institution's form, holding a numeric type code, a key and a display
 * label, with setters and with methods that return this so calls can be chained.
 */
package com.bravozo.consumer.api.models.institutions;

import java.io.Serializable;

public class InstitutionField implements Serializable {

    /**
     * A numeric code whose meanings are not defined in this class.
     */
    private Integer fieldType;
    private String key;
    private String label;

    public Integer getFieldType() {
        return fieldType;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public void setFieldType(Integer fieldType) {
        this.fieldType = fieldType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Changes this instance and returns it, so it can be chained with withKey and withLabel.
     */
    public InstitutionField withFieldType(Integer fieldType) {
        this.fieldType = fieldType;
        return this;
    }

    public InstitutionField withKey(String key) {
        this.key = key;
        return this;
    }

    public InstitutionField withLabel(String label) {
        this.label = label;
        return this;
    }

}
