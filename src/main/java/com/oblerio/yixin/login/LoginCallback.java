package com.oblerio.yixin.login;

import org.json.JSONObject;

/**
 * Listener for the login form's events: choosing a country, a successful login, an account not
 * yet registered, a forgotten password and registering.
 */
public interface LoginCallback {

    void onSelectCountry();

    void onLoginSuccess(int loginType, String account, String password, String verifyCode, JSONObject data);

    void onAccountNotRegistered(String account, String countryCodeAndName);

    void onForgetPassword();

    void onRegister();

}
