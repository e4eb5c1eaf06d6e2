/*
 * ORMLite row for one report with a type, date-time text, a name, a url and a spare ext01 column,
 * all stored as strings.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class DataReport implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id = true makes this caller-supplied string the primary key; unlike a generated id, ORMLite
     * does not fill it in, so the caller sets it.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String type;

    /**
     * Kept as text; no date parsing or format check happens here.
     */
    @DatabaseField
    private String datetime;

    @DatabaseField
    private String ext01;

    @DatabaseField
    private String name;

    @DatabaseField
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getExt01() {
        return ext01;
    }

    public void setExt01(String ext01) {
        this.ext01 = ext01;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
