/*
 * A static facade over the account, app and common preference stores for the signed-in session.
 * The account ID and URL scheme are cached in static fields, and other values are read straight
 * from preferences. The access token and the refresh timestamps are keyed by the current account
 * ID, so each of those calls first resolves the ID through getAccountId. clearAccountCache and
 * resetScheme force the next lookup to read preferences again.
 */
package com.oblerio.yixin.common;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.pref.AccountInfo;
import com.oblerio.yixin.common.pref.AccountPreferences;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.pref.CommonPreferences;

public class SessionStore {

    private static String cachedAccountId;
    private static String cachedScheme;

    public static String getAccountId(Context context) {
        // An empty cache triggers a reload, so if the stored ID is also empty, every call reads
        // preferences again.
        if (TextUtils.isEmpty(cachedAccountId)) {
            loadAccountId(context);
        }
        return cachedAccountId;
    }

    public static void clearAccountCache() {
        cachedAccountId = null;
    }

    public static void loadAccountId(Context context) {
        cachedAccountId = AccountPreferences.getInstance(context).getAccountId();
    }

    public static String getSavedAccount(Context context) {
        return AccountPreferences.getInstance(context).getAccountName();
    }

    public static String getSavedSecret(Context context) {
        return AccountPreferences.getInstance(context).getAccountPwd();
    }

    public static String getAccountPref(Context context) {
        // The token is stored per account, so switching accounts without clearing the ID cache
        // would read the previous account's token.
        return AppPreferences.getInstance(context).getAccessToken(getAccountId(context));
    }

    public static void setAccountPref(Context context, String value) {
        AppPreferences.getInstance(context).setAccessToken(getAccountId(context), value);
    }

    /**
     * Stores the value under the expire-time key, which isRefreshDue reads as a number of seconds.
     */
    public static void saveLastRefreshTime(Context context, long time) {
        CommonPreferences.getInstance(context).setAccessTokenExpireTime(getAccountId(context), time);
    }

    /**
     * Stores the value under the start-time key, which isRefreshDue reads as a millisecond
     * timestamp.
     */
    public static void saveRefreshInterval(Context context, long time) {
        CommonPreferences.getInstance(context).setAccessTokenStartTime(getAccountId(context), time);
    }

    public static void saveAccountInfo(Context context, AccountInfo info) {
        AccountPreferences.getInstance(context).saveAccount(info);
    }

    public static void removeAccountPref(Context context, String key) {
        AccountPreferences.getInstance(context).remove(key);
    }

    public static boolean hasAccountPrefix(String accountName) {
        // Only the presence of "->" matters; the lower-casing does not change that test.
        return !TextUtils.isEmpty(accountName) && accountName.toLowerCase().contains("->");
    }

    public static String getNameWithoutPrefix(Context context) {
        String fullName = AccountPreferences.getInstance(context).getAccountName();
        if (TextUtils.isEmpty(fullName) || !fullName.toLowerCase().contains("->")) {
            return fullName;
        }
        // Keeps the text after the first "->", so "a->b" gives "b".
        return fullName.substring(fullName.indexOf("->") + 2);
    }

    public static boolean isRefreshDue(Context context) {
        CommonPreferences pref = CommonPreferences.getInstance(context);
        long expire_time = pref.getAccessTokenExpireTime(getAccountId(context));
        long start_time = pref.getAccessTokenStartTime(getAccountId(context));
        // A refresh is due when either value is -1, or when the elapsed milliseconds reach expire
        // * 1000; with a start of 1000000 and 3600, it becomes due at 4600000.
        return start_time == -1 || expire_time == -1
                || System.currentTimeMillis() - start_time >= expire_time * 1000;
    }

    public static void setHttpProtocol(Context context, String protocol) {
        AppPreferences.getInstance(context).setHttpProtocol(protocol);
    }

    public static void resetScheme(Context context) {
        // An empty string makes the next getScheme read the saved protocol again.
        cachedScheme = "";
    }

    /**
     * Falls back to "https" when no protocol is saved; the fallback is cached, so later saves take
     * effect only after resetScheme.
     */
    public static String getScheme(Context context) {
        // 优先读取保存的协议
        if (TextUtils.isEmpty(cachedScheme)) {
            cachedScheme = readSchemeFromPrefs(context);
        }
        // 未设置时默认使用https
        if (TextUtils.isEmpty(cachedScheme)) {
            cachedScheme = "https";
        }
        return cachedScheme;
    }

    public static String readSchemeFromPrefs(Context context) {
        return AppPreferences.getInstance(context).getHttpProtocol();
    }

    public static int getLoginType(Context context) {
        return AccountPreferences.getInstance(context).getLoginType();
    }

    public static String getPasswordFromServer(Context context) {
        return AccountPreferences.getInstance(context).getPasswordFromServer();
    }

    public static String getVerifyCode(Context context) {
        return AccountPreferences.getInstance(context).getVerifyCode();
    }
}
