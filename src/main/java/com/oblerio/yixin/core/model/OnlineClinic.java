/*
 * Describes one online clinic session as a bean of strings and ints. Fields are read and written
 * only through getters and setters, with no validation, derivation or shared state between them.
 * Times and the cost amount are kept as text, so any date or number parsing happens in callers.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class OnlineClinic implements Serializable {

    private static final long serialVersionUID = 1L;

    private String healthRecordAuthorize;

    /**
     * Stored as text exactly as given. Nothing here checks its format or that it comes before
     * endTime.
     */
    private String createTime;

    private String doctorId;

    /**
     * A plain int with no named values here. An unset instance reads 0, the same as a status that
     * was set to 0.
     */
    private int status;

    private String costAmount;

    private String id;

    /**
     * An int flag rather than a boolean, so any value can be stored, not only 0 and 1.
     */
    private int isPay;

    private int type;

    private String endTime;

    private String sesionId;

    private String userId;

    private int timeIntervalInSec;

    public String getHealthRecordAuthorize() {
        return healthRecordAuthorize;
    }

    public void setHealthRecordAuthorize(String healthRecordAuthorize) {
        this.healthRecordAuthorize = healthRecordAuthorize;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCostAmount() {
        return costAmount;
    }

    public void setCostAmount(String costAmount) {
        this.costAmount = costAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSesionId() {
        return sesionId;
    }

    public void setSesionId(String sesionId) {
        this.sesionId = sesionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTimeIntervalInSec() {
        return timeIntervalInSec;
    }

    public void setTimeIntervalInSec(int timeIntervalInSec) {
        this.timeIntervalInSec = timeIntervalInSec;
    }
}
