/*
 * Plain bean for one saved login: account identity, the password as typed and as returned by the
 * server, a verification code, a login type and an auto-login flag. It has only getters and
 * setters and does no validation, so callers decide what each field holds.
 */
package com.oblerio.yixin.common.pref;

/**
 * 保存在本地的登录账号，以 JSON 存入 AccountPreferences
 */
public class AccountInfo {

    private String accountId;
    private String accountName;
    private String accountPwd;
    private String passwordFromSvr;
    private String verifyCode;
    /**
     * Java defaults of 0 here and false for autoLogin apply until a setter runs.
     */
    private int loginType;
    private boolean autoLogin;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountPwd() {
        return accountPwd;
    }

    public void setAccountPwd(String accountPwd) {
        this.accountPwd = accountPwd;
    }

    public String getPasswordFromSvr() {
        return passwordFromSvr;
    }

    public void setPasswordFromSvr(String passwordFromSvr) {
        this.passwordFromSvr = passwordFromSvr;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
