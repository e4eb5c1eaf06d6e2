/*
 * Maps one attribute row with ORMLite: a generated key plus an attribute id, value and type, all
 * strings.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class HybridBusAttr implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this key when ORMLite inserts the row. It has no accessor, so only
     * ORMLite reads or writes it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * This is not the table key, so finding a row by attrId means querying this column.
     */
    @DatabaseField
    private String attrId;

    @DatabaseField
    private String attrValue;

    @DatabaseField
    private String attrType;

    public String getAttrId() {
        return attrId;
    }

    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }

    public String getAttrType() {
        return attrType;
    }

    public void setAttrType(String attrType) {
        this.attrType = attrType;
    }
}
