/*
 * ORMLite-mapped row that stores one offline signing as a JSON string, keyed by its creation time.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class OfflineSigned implements Serializable {
    /**
     * createTime is the primary key, so two records with an equal createTime map to one row.
     */
    @DatabaseField(id = true)
    private long createTime;

    @DatabaseField
    private String offlineSignedJson;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getOfflineSignedJson() {
        return offlineSignedJson;
    }

    public void setOfflineSignedJson(String offlineSignedJson) {
        this.offlineSignedJson = offlineSignedJson;
    }
}
