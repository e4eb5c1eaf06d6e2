/*
 * Groups a numeric role type and its display name with a list of professional type key-value
 * pairs.
 */
package com.oblerio.yixin.core.model;

import java.util.List;
import java.io.Serializable;

public class HospitalMembRoleType implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;

    private String typeName;

    private List<HospitalProfessionalTypes> professionalTypes;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show through
     * this object. The list is null until set.
     */
    public List<HospitalProfessionalTypes> getProfessionalTypes() {
        return professionalTypes;
    }

    public void setProfessionalTypes(List<HospitalProfessionalTypes> professionalTypes) {
        this.professionalTypes = professionalTypes;
    }
}
