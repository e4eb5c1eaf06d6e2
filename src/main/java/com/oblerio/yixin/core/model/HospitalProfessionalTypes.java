/*
 * Holds one key-value string pair, as kept in a role type's professional type list; neither string
 * is validated.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class HospitalProfessionalTypes implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
