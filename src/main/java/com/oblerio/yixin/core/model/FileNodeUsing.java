/*
 * Pairs a string key with a string value; neither is validated, and both stay null until their
 * setters run.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class FileNodeUsing implements Serializable {

    private static final long serialVersionUID = 1L;

    private String value;

    private String key;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
