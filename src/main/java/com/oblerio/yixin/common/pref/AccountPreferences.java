/*
 * Keeps login accounts in the encrypted "yixin_login_account_pref" file, one entry per account,
 * keyed by the account id, with the AccountInfo written as JSON. The single instance is made on
 * the first getInstance call. Every field getter first finds the auto-login account by scanning
 * all entries, then reads one field from it. When no such account exists, it falls back to an
 * empty string, or 0 for the login type.
 */
package com.oblerio.yixin.common.pref;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.Iterator;
import java.util.Map;

/**
 * 用于保存各种与登录相关的参数
 */
public class AccountPreferences extends EncryptedPreferences {

    private AccountPreferences(Context context) {
        super(context);
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static AccountPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountPreferences(context);
        }
        return sInstance;
    }

    private static AccountPreferences sInstance;

    @Override
    protected String getSharedPreferencesName() {
        return "yixin_login_account_pref";
    }

    /**
     * Because the account id is the key, saving an account whose id is already stored replaces the
     * earlier JSON; the result is true in every case.
     */
    public boolean saveAccount(AccountInfo account) {
        putString(account.getAccountId(), JSON.toJSONString(account));
        return true;
    }

    /**
     * Counts every entry in the file, so it equals the number of saved accounts only while
     * saveAccount is the only writer.
     */
    public int getAccountCount() {
        Map<String, String> all = getAll();
        if (all == null) {
            return 0;
        }
        return all.size();
    }

    public String getAccountName() {
        AccountInfo autoLoginAccount = getAutoLoginAccount();
        String accountName = "";
        if (getAccountCount() != 0 && autoLoginAccount != null) {
            accountName = autoLoginAccount.getAccountName();
        }
        return accountName;
    }

    public String getAccountId() {
        AccountInfo autoLoginAccount = getAutoLoginAccount();
        String accountId = "";
        if (getAccountCount() != 0 && autoLoginAccount != null) {
            accountId = autoLoginAccount.getAccountId();
        }

        return accountId;
    }

    public String getAccountPwd() {
        AccountInfo autoLoginAccount = getAutoLoginAccount();
        String accountPwd = "";
        if (getAccountCount() != 0 && autoLoginAccount != null) {
            accountPwd = autoLoginAccount.getAccountPwd();
        }
        return accountPwd;
    }

    public String getPasswordFromServer() {
        AccountInfo autoLoginAccount = getAutoLoginAccount();
        String passwordFromSvr = "";
        if (getAccountCount() != 0 && autoLoginAccount != null) {
            passwordFromSvr = autoLoginAccount.getPasswordFromSvr();
        }
        return passwordFromSvr;
    }

    public int getLoginType() {
        AccountInfo autoLoginAccount = getAutoLoginAccount();
        int loginType = 0;
        if (getAccountCount() != 0 && autoLoginAccount != null) {
            loginType = autoLoginAccount.getLoginType();
        }
        return loginType;
    }

    public String getVerifyCode() {
        AccountInfo autoLoginAccount = getAutoLoginAccount();
        String verifyCode = "";
        if (getAccountCount() != 0 && autoLoginAccount != null) {
            verifyCode = autoLoginAccount.getVerifyCode();
        }
        return verifyCode;
    }

    /**
     * Parses each stored value as AccountInfo JSON and returns the first one with the auto-login
     * flag set, or null if none has it. With more than one flagged account, the one returned
     * depends on HashMap iteration order, which is not defined.
     */
    public AccountInfo getAutoLoginAccount() {
        Map<String, String> all = getAll();
        Iterator<String> iterator = all.values().iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            AccountInfo accountUtil = JSON.parseObject(next, AccountInfo.class);
            if (accountUtil.isAutoLogin()) {
                return accountUtil;
            }
        }
        return null;
    }


}
