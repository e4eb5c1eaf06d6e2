package com.oblerio.yixin.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the data of a backend answer as an org.json object or array: taken as it is, or parsed
 * from its text; null when it is neither.
 */
public class JsonCasts {

    public static JSONObject asJsonObject(Object data) {
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        if (data instanceof String) {
            try {
                return new JSONObject((String) data);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    public static JSONArray asJsonArray(Object data) {
        if (data instanceof JSONArray) {
            return (JSONArray) data;
        }
        if (data instanceof String) {
            try {
                return new JSONArray((String) data);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
}
