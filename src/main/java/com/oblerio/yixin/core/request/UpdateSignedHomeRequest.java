/*
 * Updates signed-family information. A caller-built map is serialized as a whole with fastjson
 * into the "data" form field, and the response data is returned as a JSONObject. Execution
 * parameters are not read.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 更新签约家庭信息
 */
public class UpdateSignedHomeRequest extends AbsAsyncTask {

    /**
     * The constructor always overwrites this initial empty map. The field ends up holding exactly
     * the caller's map, or null if null was passed.
     */
    private Map<String, Object> signedHomeFields = new HashMap<>();

    public UpdateSignedHomeRequest(Context context, Map<String, Object> signedHomeFields, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.signedHomeFields = signedHomeFields;
    }


    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/updateSignedHome";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        // Every entry of the caller's map is sent unchanged; nothing is filtered or added.
        map.put("data", JSON.toJSONString(signedHomeFields));
        return map;
    }

    @Override
    protected Object parseData(int returnCode, String returnMsg, Object data) {
        return parseJson(returnCode, returnMsg, data);
    }

    protected JSONObject parseJson(int returnCode, String returnMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
