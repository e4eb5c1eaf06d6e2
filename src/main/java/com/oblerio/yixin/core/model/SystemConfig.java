/*
 * Stores one named configuration value and its description as an ORMLite row keyed by id.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class SystemConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    private String name;

    /**
     * id = true makes this the primary key without generating it, so the caller must set it before
     * creating a row. An unset id is 0, and a second row with the same id cannot be inserted as
     * new.
     */
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private String value;

    @DatabaseField
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
