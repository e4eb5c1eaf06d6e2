/*
 * Holds one tag with an int id and a name. An unset id reads 0, and nothing here checks that the
 * name is present.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class SignedPatientTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    private String tagName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
