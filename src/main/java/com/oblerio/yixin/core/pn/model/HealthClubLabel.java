/*
 * Serializable bean holding one label's attributes as plain strings, read and written only through
 * paired getters and setters with no validation or conversion.
 */
package com.oblerio.yixin.core.pn.model;

import java.io.Serializable;

public class HealthClubLabel implements Serializable {
    /**
     * A fixed version id keeps earlier serialized instances readable after compatible changes;
     * changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 2211057376958769140L;

    private String tagId;
    private String name;
    /**
     * createTime is stored as text in whatever format it was set with; no date parsing happens
     * here.
     */
    private String createTime;
    private String relatedGroupId;
    private String tagImage;
    /**
     * Counts are kept as strings, so callers must parse them before comparing or doing arithmetic.
     */
    private String pushCount;
    private String pushCountForInterval;
    /**
     * pushCountForInterval and this maximum are stored independently; nothing here checks one
     * against the other.
     */
    private String maxPushCountForInterval;
    private String pushIntervalUnit;
    /**
     * followFlag is a string too, so its meaning rests on the values the caller stores.
     */
    private String followFlag;

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRelatedGroupId() {
        return relatedGroupId;
    }

    public void setRelatedGroupId(String relatedGroupId) {
        this.relatedGroupId = relatedGroupId;
    }

    public String getTagImage() {
        return tagImage;
    }

    public void setTagImage(String tagImage) {
        this.tagImage = tagImage;
    }

    public String getPushCount() {
        return pushCount;
    }

    public void setPushCount(String pushCount) {
        this.pushCount = pushCount;
    }

    public String getPushCountForInterval() {
        return pushCountForInterval;
    }

    public void setPushCountForInterval(String pushCountForInterval) {
        this.pushCountForInterval = pushCountForInterval;
    }

    public String getMaxPushCountForInterval() {
        return maxPushCountForInterval;
    }

    public void setMaxPushCountForInterval(String maxPushCountForInterval) {
        this.maxPushCountForInterval = maxPushCountForInterval;
    }

    public String getPushIntervalUnit() {
        return pushIntervalUnit;
    }

    public void setPushIntervalUnit(String pushIntervalUnit) {
        this.pushIntervalUnit = pushIntervalUnit;
    }

    public String getFollowFlag() {
        return followFlag;
    }

    public void setFollowFlag(String followFlag) {
        this.followFlag = followFlag;
    }
}
