package com.oblerio.yixin.login;

import org.json.JSONObject;

/**
 * Listener for a login request's start, result, error, cancel and end.
 */
public interface LoginCallback {

    void onRequestStart();

    void onResult(int result, String accountId, String gcId, String token, JSONObject jsdata);

    void onError(String errorCode, String errorMsg);

    void onRequestEnd();

    void onCancel();

}
