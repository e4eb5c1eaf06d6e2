/*
 * Serializable pair of strings, type and info, with no database mapping and no logic.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class Barrage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private String info;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
