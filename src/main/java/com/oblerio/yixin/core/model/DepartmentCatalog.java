/*
 * Holds one department entry, an int id and its name, as a plain serializable bean; the id stays 0
 * and the name null until set.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class DepartmentCatalog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private int id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
