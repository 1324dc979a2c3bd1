/*
 * Groups institutions under a shared type id, name and title. The institutions list starts as null
 * and is never created here, so getInstitutions returns null until setInstitutions or
 * withInstitutions supplies a list. Both methods store the caller's list reference directly, so
 * later changes to that list show through this object.
 */
package com.bravozo.consumer.api.models.institutions;

import java.io.Serializable;
import java.util.List;

public class InstitutionType implements Serializable {

    /**
     * A fixed serialization id keeps serialized forms compatible while the field layout does not
     * change.
     */
    private final static long serialVersionUID = 2291270268133928029L;
    private String institutionTypeId;
    /**
     * Explicitly null, not empty: callers must handle a missing list.
     */
    private List<Institution> institutions = null;
    private String name;
    private String title;

    public String getInstitutionTypeId() {
        return institutionTypeId;
    }

    public List<Institution> getInstitutions() {
        return institutions;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setInstitutionTypeId(String institutionTypeId) {
        this.institutionTypeId = institutionTypeId;
    }

    public void setInstitutions(List<Institution> institutions) {
        this.institutions = institutions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public InstitutionType withInstitutionTypeId(String institutionTypeId) {
        this.institutionTypeId = institutionTypeId;
        return this;
    }

    /**
     * Returns this so the call can be chained with the other with methods on the same instance.
     */
    public InstitutionType withInstitutions(List<Institution> institutions) {
        this.institutions = institutions;
        return this;
    }

    public InstitutionType withName(String name) {
        this.name = name;
        return this;
    }

    public InstitutionType withTitle(String title) {
        this.title = title;
        return this;
    }

}
