package com.oblerio.yixin.javascript;

import java.util.Map;

import org.json.JSONObject;

public interface ICommondResult {

    public void handleCallbackResult(String callbackName, int resultCode, String message, Map<String, Object> map);
    /**
     * Same as above, with the data given as a JSONObject.
     * */
    public void handleCallbackResult2(String callbackName, int resultCode, String message, JSONObject data);

}
