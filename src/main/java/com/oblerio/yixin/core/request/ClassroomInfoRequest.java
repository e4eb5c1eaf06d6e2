/*
 * Queries one classroom by id. Every input is carried in the URL query string rather than in a
 * "data" form parameter, and the reply's data is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.TreeMap;

import org.json.JSONObject;

public class ClassroomInfoRequest extends AbsAsyncTask {
    /**
     * Set once by the constructor and read each time getUrl builds the query string.
     */
    private String classroomId;

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return convertResponse(code, msg, data);
    }

    public ClassroomInfoRequest(Context context, String classroomId, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.classroomId = classroomId;
    }

    @Override
    protected String getUrl() {
        // rid comes from classroomId, and access_token comes from SessionStore.getAccountPref
        // using the inherited context field.
        return String.format(ApiEndpoints.getBaseUrl() + "/im/authorize/ic/queryClassroomInfo?rid=%s&access_token=%s", classroomId, SessionStore.getAccountPref(context));
    }

    @Override
    protected TreeMap<String, String> buildParams(String...params) {
        // The map is empty because all inputs already travel in the URL.
        TreeMap<String, String> map = new TreeMap<>();
        return map;
    }

    protected JSONObject convertResponse(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
