/*
 * Holds one record as three strings, a title, a datetime and an address; datetime is raw text, so
 * choosing and parsing its format is left to whoever reads it.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class FaceToFaceRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String datetime;

    private String address;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
