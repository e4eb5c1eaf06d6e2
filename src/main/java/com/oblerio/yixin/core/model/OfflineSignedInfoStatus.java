/*
 * Carries a status code with an info text and an error message. The three fields are independent,
 * so nothing here clears errMsg when status or info changes.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class OfflineSignedInfoStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;

    private String info;

    private String errMsg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
