/*
 * Stores non-sensitive settings in the unencrypted "yixin_common_no_encrypt_pref" file through one
 * lazily created instance. These are text style, per-account access-token start and expiry times,
 * the selected country code, a privacy-agreement flag, an account-number status and a
 * permission-request time. Getters fall back to fixed defaults when a key is missing.
 */
package com.oblerio.yixin.common.pref;

import android.content.Context;

public class CommonPreferences extends PlainPreferences {

    private CommonPreferences(Context context) {
        super(context);
    }

    public static CommonPreferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommonPreferences(context);
        }
        return sInstance;
    }

    private static CommonPreferences sInstance;

    @Override
    protected String getSharedPreferencesName() {
        return "yixin_common_no_encrypt_pref";
    }


    public void setTextStyle(String textStyle) {
        putString("yixin_text_style", textStyle);
    }

    public String getTextStyle() {
        return getString("yixin_text_style", "default");
    }

    /**
     * The key is the account id plus a suffix, e.g. id "u1" gives "u1_access_token_expire_time";
     * the token itself is kept by AppPreferences under a matching encrypted key.
     */
    public void setAccessTokenExpireTime(String accountId, long expireTime) {
        putLong(accountId + "_access_token_expire_time", expireTime);
    }

    /**
     * Returns -1 when no expiry time was ever saved for this account, as getAccessTokenStartTime
     * does for the start time.
     */
    public long getAccessTokenExpireTime(String accountId) {
        return getLong(accountId + "_access_token_expire_time", -1);
    }

    public void setAccessTokenStartTime(String accountId, long startTime) {
        putLong(accountId + "_access_token_start_time", startTime);
    }

    public long getAccessTokenStartTime(String accountId) {
        return getLong(accountId + "_access_token_start_time", -1);
    }

    public void setSelectedCountryCode(String countryCode) {
        putString("_selected_country_code", countryCode);
    }

    public String getSelectedCountryCode() {
        return getString("_selected_country_code", "");
    }

    public void setPrivacyAgreementFlag(boolean isFirst) {
        putBoolean("privacy_agreement_flag",isFirst);
    }

    /**
     * False until setPrivacyAgreementFlag stores true.
     */
    public boolean getPrivacyAgreementFlag() {
        return getBoolean("privacy_agreement_flag",false);
    }

    public String getAccountNumberStatus() {
        return getString("account_number_status", "");
    }

    public void setAccountNumberStatus(String accountNumberStatus) {
        putString("account_number_status", accountNumberStatus);
    }

    public void setRequestPermissionDate(long date) {
        putLong("_request_permission_date", date);
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public long getRequestPermissionDate(){
        return  getLong("_request_permission_date", 0);
    }

}
