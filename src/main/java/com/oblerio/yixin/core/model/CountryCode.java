/*
 * Serializable entry holding a country name, its code and two sort keys, all plain strings with
 * accessors.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class CountryCode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The sort keys are stored as given; this class does no sorting or grouping itself.
     */
    private String sortLetters;

    private String sortFullName;

    private String country;

    private String code;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getSortFullName() {
        return sortFullName;
    }

    public void setSortFullName(String sortFullName) {
        this.sortFullName = sortFullName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
