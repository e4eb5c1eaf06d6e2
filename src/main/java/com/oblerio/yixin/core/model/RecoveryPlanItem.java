/*
 * One content item of a recovery plan, such as a re-examination or medication reminder, stored by
 * ORMLite with itemId as primary key. Columns use boxed Integers so they can hold null, while
 * confirmStatus is a primitive int that defaults to 0. sessionId, itemInstId and alertPushInfo
 * carry no @DatabaseField, so they live only in memory and are lost on a database round trip.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

/**
 * 恢复计划的计划内容项
 */
public class RecoveryPlanItem implements Serializable {

    /**
     * Fixes the serialization identity; changing it breaks reading instances serialized under the
     * old value.
     */
    private static final long serialVersionUID = 1685105984658761441L;

    /**
     * Plan this item belongs to; stored as given with no lookup or check here.
     */
    @DatabaseField
    private Integer  planId;

    /** 计划内容项类型 1:复查 2:用药 3:护理 **/
    @DatabaseField
    private Integer  alertType;

    /**
     * delayCount and delayType are stored and returned as given; this class does not interpret
     * either value.
     */
    @DatabaseField
    private Integer  delayCount;

    @DatabaseField
    private Integer  delayType;

    /** 计划提醒内容 **/
    @DatabaseField
    private String alertContent;

    /**
     * ext01 through ext04 are plain columns with no logic in this class.
     */
    @DatabaseField
    private Integer  ext01;

    @DatabaseField
    private Integer  ext02;

    @DatabaseField
    private String ext03;

    @DatabaseField
    private String ext04;

    /**
     * Primary key for ORMLite lookups and updates, so two items with the same itemId map to one
     * row.
     */
    @DatabaseField(id = true)
    private Integer  itemId;

    /**
     * Not a column, so it exists only in memory after it is set.
     */
    private String sessionId;

    /** 计划实例内容项id **/
    private Integer itemInstId;

    /** 计划模板提醒人 **/
    private List<String> alertPushInfo;

    /** 计划模板确认状态 **/
    @DatabaseField
    private int confirmStatus;

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public Integer getAlertType() {
        return alertType;
    }

    public void setAlertType(Integer alertType) {
        this.alertType = alertType;
    }

    public Integer getDelayCount() {
        return delayCount;
    }

    public void setDelayCount(Integer delayCount) {
        this.delayCount = delayCount;
    }

    public Integer getDelayType() {
        return delayType;
    }

    public void setDelayType(Integer delayType) {
        this.delayType = delayType;
    }

    public String getAlertContent() {
        return alertContent;
    }

    public void setAlertContent(String alertContent) {
        this.alertContent = alertContent;
    }

    public Integer getExt01() {
        return ext01;
    }

    public void setExt01(Integer ext01) {
        this.ext01 = ext01;
    }

    public Integer getExt02() {
        return ext02;
    }

    public void setExt02(Integer ext02) {
        this.ext02 = ext02;
    }

    public String getExt03() {
        return ext03;
    }

    public void setExt03(String ext03) {
        this.ext03 = ext03;
    }

    public String getExt04() {
        return ext04;
    }

    public void setExt04(String ext04) {
        this.ext04 = ext04;
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public Integer getItemInstId() {
        return itemInstId;
    }

    public void setItemInstId(Integer itemInstId) {
        this.itemInstId = itemInstId;
    }

    public List<String> getAlertPushInfo() {
        return alertPushInfo;
    }

    public void setAlertPushInfo(List<String> alertPushInfo) {
        this.alertPushInfo = alertPushInfo;
    }

    public int getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(int confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
