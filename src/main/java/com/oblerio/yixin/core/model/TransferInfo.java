/*
 * Holds one transfer record: its id, status and creation time, plus the sending account, hospital
 * and doctor names. All fields have plain accessors and no validation.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class TransferInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A bare int with no named values here. An unset record reads 0.
     */
    private int status;

    /**
     * Only the sending side is held; nothing here names a receiving account.
     */
    private String fromAccountId;

    private String fromHospitalName;

    private String fromDocName;

    /**
     * Kept as text and never parsed, so ordering transfers by time is left to callers.
     */
    private String createTime;

    private String id;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public String getFromHospitalName() {
        return fromHospitalName;
    }

    public void setFromHospitalName(String fromHospitalName) {
        this.fromHospitalName = fromHospitalName;
    }

    public String getFromDocName() {
        return fromDocName;
    }

    public void setFromDocName(String fromDocName) {
        this.fromDocName = fromDocName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
