/*
 * Holds one past disease as a name and a date, both strings. The date is not parsed or checked
 * here.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class TraceDiseaseHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
