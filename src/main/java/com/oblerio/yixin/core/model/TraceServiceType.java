/*
 * Holds a location and a form, both strings, with plain accessors and no checks or derived values.
 * Either may be null until set.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class TraceServiceType implements Serializable {

    private static final long serialVersionUID = 1L;

    private String location;

    private String form;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }
}
