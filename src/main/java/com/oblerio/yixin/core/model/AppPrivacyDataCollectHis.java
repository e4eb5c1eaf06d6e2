/*
 * ORMLite table of privacy data collection history entries, each holding a collect time, an
 * integer type code and a content string. The generated id has no accessor and is filled in by the
 * database on insert.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class AppPrivacyDataCollectHis implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long collectTime;

    @DatabaseField
    private int privacyType;

    @DatabaseField
    private String content;

    /**
     * ORMLite builds rows by reflection and needs this no-argument constructor.
     */
    public AppPrivacyDataCollectHis() {
    }

    /**
     * Fills every column except id, which the database assigns when the row is inserted.
     */
    public AppPrivacyDataCollectHis(long collectTime, int privacyType, String content) {
        this.collectTime = collectTime;
        this.privacyType = privacyType;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }
}
