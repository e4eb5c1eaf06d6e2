/*
 * Serializable result of a one-key login, holding the mobile number, account details, a flag and a
 * verify code, all as plain strings.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class OneKeyLoginResult implements Serializable {
    private String mobile;
    /**
     * accountDetailInfo is kept as a single string; nothing here parses it into fields.
     */
    private String accountDetailInfo;
    private String flag;
    private String verifyCode;

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getAccountDetailInfo() {
        return accountDetailInfo;
    }

    public void setAccountDetailInfo(String accountDetailInfo) {
        this.accountDetailInfo = accountDetailInfo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
