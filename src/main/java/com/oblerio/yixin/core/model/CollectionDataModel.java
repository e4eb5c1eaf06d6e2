/*
 * Serializable pair of a description and an int privacy type, built empty or with both values at
 * once.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class CollectionDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String desc;

    private int privacyType;

    /**
     * Leaves desc null and privacyType 0 until the setters run.
     */
    public CollectionDataModel() {
    }

    public CollectionDataModel(String desc, int privacyType) {
        this.desc = desc;
        this.privacyType = privacyType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }
}
