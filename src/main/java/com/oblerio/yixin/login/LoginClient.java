/*
 * Wraps the login module's network requests behind one client: each public method builds a request
 * object with the stored Context, passes its arguments to execute, and turns the request's (code,
 * message, data) result into the caller's success or fail callback, where code 0 means success.
 * The caller's callback may be null, in which case the result is dropped. Only fetchUserRoles
 * reshapes the response: it reduces it to a two-entry map and writes that map to CommonPreferences
 * after notifying the caller. Methods keep no per-call state, so one instance can issue several
 * requests.
 */
package com.oblerio.yixin.login;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.login.api.AccountNumberStatusRequest;
import com.oblerio.yixin.login.api.ExistMobileRequest;
import com.oblerio.yixin.login.api.InternationalVerifyCodeRequest;
import com.oblerio.yixin.login.api.LoginRequest;
import com.oblerio.yixin.login.api.RegisterRequest;
import com.oblerio.yixin.login.api.SendVerifyCodeRequest;
import com.oblerio.yixin.login.api.VerifyCodeValidateRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户相关业务api
 */
public class LoginClient {
    /**
     * Context handed to every request and to the area-code and preference helpers; it is set once
     * by the constructor.
     */
    protected Context context = null;

    public LoginClient(Context context) {
        this.context = context;
    }

    public void registerAccount(String accountNumber, String password, String verifyCode,
                                String accountName, String needSendSMS, String identityNumber, final ResultCallback<JSONObject> callback) {
        // Arguments reach execute positionally in the order declared here, so reordering the
        // parameters changes what each request field receives. Any nonzero code goes to onFail
        // with the server message unchanged.
        new RegisterRequest(context, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 0) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(code, message);
                    }
                }
            }

        }).execute(accountNumber, password, verifyCode, accountName, needSendSMS, identityNumber);
    }

    /**
     * Send verification code to a mobile number or email.<br>
     */
    public void sendVerifyCode(String accountNumber, final ResultCallback<JSONObject> callback) {
        // Picks the international endpoint only when a custom area code is set and the account is
        // not a valid email. For example, an email address always takes the plain branch, even
        // when an area code has been chosen.
        if (CommonUtils.hasCustomAreaCode(context) && !CommonUtils.isValidEmail(accountNumber)) {
            // The area code is prepended so the international request gets the full number rather
            // than only the local digits the user typed.
            String mobileAccount = CommonUtils.prependAreaCode(context, accountNumber);
            new InternationalVerifyCodeRequest(context, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
                @Override
                public void onResult(int code, String message, JSONObject data) {
                    if (code == 0) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(code, message);
                        }
                    }
                }
            }).execute(mobileAccount);
        } else {
            // Emails, and numbers entered with no custom area code, are sent exactly as typed.
            new SendVerifyCodeRequest(context, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
                @Override
                public void onResult(int code, String message, JSONObject data) {
                    if (code == 0) {
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(code, message);
                        }
                    }
                }
            }).execute(accountNumber);
        }
    }

    public void login(String accountNumber, String password, String verifyCode, String description, String accountType, final ResultCallback<JSONObject> callback) {
        // accountType and description are forwarded unchanged. Whether the password or the verify
        // code is checked is decided by the request and the server, not here.
        new LoginRequest(context, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 0) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(code, message);
                    }
                }
            }
        }).execute(accountNumber, password, verifyCode, description, accountType);
    }

    public void checkExistMobile(String accountType, String mobile, final ResultCallback<JSONObject> callback) {
        new ExistMobileRequest(context, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 0) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(code, message);
                    }
                }
            }
        }).execute(accountType, mobile);
    }

    /**
     * 通过验证码方式验证号码
     */
    public void validateVerifyCode(String mobile, String verifyCode, final ResultCallback<JSONObject> callback) {
        // Success means only that the server accepted the code for this mobile. Callers such as
        // registration start their next request from onSuccess.
        new VerifyCodeValidateRequest(context, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                if (code == 0) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(code, message);
                    }
                }
            }
        }).execute(mobile, verifyCode);
    }

    /**
     * 查询账号的 doctorFlag / userFlag，并缓存查询结果
     */
    public void fetchUserRoles(final String mobile, String email, final ResultCallback<Map<String, String>> callback) {
        new AccountNumberStatusRequest(context, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onResult(int code, String message, JSONObject data) {
                // A success code with null data is treated as failure, so onFail can receive code
                // 0.
                if (code == 0 && data != null) {
                    // optString returns an empty string when a flag is absent, so the map always
                    // holds both keys.
                    String doctorFlag = data.optString("doctorFlag");
                    String userFlag = data.optString("userFlag");

                    Map<String, String> map = new HashMap<>();
                    map.put("doctorFlag", doctorFlag);
                    map.put("userFlag", userFlag);

                    // The cache write below runs after the callback returns, and it runs even when
                    // callback is null.
                    if (callback != null) {
                        callback.onSuccess(map);
                    }

                    // The map is serialized with fastjson into one JSON object string that holds
                    // both flags.
                    CommonPreferences.getInstance(context).setAccountNumberStatus(JSON.toJSONString(map));
                } else {
                    if (callback != null) {
                        callback.onFail(code, message);
                    }
                }
            }
        }).execute(mobile, email);
    }

}
