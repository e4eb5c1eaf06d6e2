/*
 * Holds a mobile number and a verify code as a plain mutable pair; nothing here checks either
 * value.
 */
package com.oblerio.yixin.login;

public class RegisterParams {
    private String mobile;
    private String verifyCode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
