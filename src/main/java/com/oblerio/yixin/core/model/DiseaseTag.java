/*
 * Pairs a tag name with a string id, both null until set; because the id is text, no numeric
 * default of 0 applies.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class DiseaseTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
