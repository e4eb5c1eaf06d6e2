/*
 * Searches hospital members by keyword and role through the hospitalmemb queryByKeyword endpoint.
 * buildParams needs four positional arguments, accepts two optional ones, and puts them into a
 * JSON object whose text is stored under "data". parseData returns the reply as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class HospitalMemberQuery extends AbsAsyncTask {
    public HospitalMemberQuery(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/queryByKeyword";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> requestParams = new TreeMap<>();
        HashMap<String, String> data = new HashMap<>();
        data.put("queryKeyword", params[0]);
        data.put("roleType", params[1]);
        // Unlike the hospital queries, limit comes before start here: the third argument is limit
        // and the fourth is start.
        data.put("limit", params[2]);
        data.put("start", params[3]);

        // A fifth argument adds hospitalRegionCode and a sixth adds departmentCatalog. Because
        // both are read by position, a departmentCatalog can only be sent when some fifth value is
        // passed as well.
        if (params.length > 4) {
            data.put("hospitalRegionCode", params[4]);
        }

        if (params.length > 5) {
            data.put("departmentCatalog", params[5]);
        }

        requestParams.put("data", JSON.toJSONString(data));
        return requestParams;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }

}
