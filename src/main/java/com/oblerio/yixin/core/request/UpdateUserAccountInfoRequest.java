/*
 * Updates a user account's profile in one of two ways. If the constructor received a non-empty
 * map, buildParams copies a fixed list of keys from it and may add a target account from
 * params[0]. Otherwise it falls back to eight positional parameters. In both cases the fields go
 * out as JSON in the "data" form field, and the response data comes back as a JSONObject.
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
 * 更新用户信息
 */
public class UpdateUserAccountInfoRequest extends AbsAsyncTask {

    /**
     * A null or empty map makes buildParams use the positional parameters instead.
     */
    private Map<String, String> userAccountFields;

    public UpdateUserAccountInfoRequest(Context context, Map<String, String> userAccountFields, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.userAccountFields = userAccountFields;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/updateUserAccountInfo";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<String, String>();

        HashMap<String, String> fields = new HashMap<>();
        // Keys are checked with containsKey. A key that is present with a null value is therefore
        // copied as null. Keys not in this list, even if present in the map, are dropped.
        if (this.userAccountFields != null && !this.userAccountFields.isEmpty()) {
            if (this.userAccountFields.containsKey("alias")) {
                fields.put("alias", this.userAccountFields.get("alias"));
            }
            if (this.userAccountFields.containsKey("accountName")) {
                fields.put("accountName", this.userAccountFields.get("accountName"));
            }
            if (this.userAccountFields.containsKey("introduction")) {
                fields.put("introduction", this.userAccountFields.get("introduction"));
            }
            if (this.userAccountFields.containsKey("description")) {
                fields.put("description", this.userAccountFields.get("description"));
            }
            if (this.userAccountFields.containsKey("birthday")) {
                fields.put("birthday", this.userAccountFields.get("birthday"));
            }
            if (this.userAccountFields.containsKey("cityCode")) {
                fields.put("cityCode", this.userAccountFields.get("cityCode"));
            }
            if (this.userAccountFields.containsKey("address")) {
                fields.put("address", this.userAccountFields.get("address"));
            }
            if (this.userAccountFields.containsKey("gender")) {
                fields.put("gender", this.userAccountFields.get("gender"));
            }
            if (this.userAccountFields.containsKey("ext02")) {
                fields.put("ext02", this.userAccountFields.get("ext02"));
            }
            if (this.userAccountFields.containsKey("ext03")) {
                fields.put("ext03", this.userAccountFields.get("ext03"));
            }
            if (this.userAccountFields.containsKey("ext06")) {
                fields.put("ext06", this.userAccountFields.get("ext06"));
            }
            if (this.userAccountFields.containsKey("identityNumber")) {
                fields.put("identityNumber", this.userAccountFields.get("identityNumber"));
            }

            // In map mode, the first parameter, if given, is sent as targetAccountId so that the
            // update can name another account. With no parameters, no target is sent.
            if (params != null && params.length > 0) {
                fields.put("targetAccountId", params[0]);
            }
        } else if (params != null && params.length > 7) {
            fields.put("alias", params[0]);
            fields.put("accountName", params[1]);
            fields.put("introduction", params[2]);
            fields.put("description", params[3]);
            fields.put("birthday", params[4]);
            fields.put("cityCode", params[5]);
            fields.put("address", params[6]);
            fields.put("gender", params[7]);
        }
        map.put("data", JSON.toJSONString(fields));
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
