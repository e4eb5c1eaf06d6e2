/*
 * Serializable holder of an application's status and time, both kept as plain strings and never
 * parsed here; unlike the neighbouring models, it has no ORMLite mapping.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class ApplyDocHisInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status;

    private String applyTime;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }
}
