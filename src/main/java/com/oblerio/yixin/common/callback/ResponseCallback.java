/*
 * Callback pair reporting either a parsed JSON response or an error number and message.
 */
package com.oblerio.yixin.common.callback;

import org.json.JSONObject;

public interface ResponseCallback {

    void onResponse(JSONObject jsonObject);

    void onError(int errorNo, String errorMsg);
}
