/*
 * Queries system configuration entries for a fixed module and catalog. buildParams ignores caller
 * values and always sends module "yk" and catalog "music" in the JSON "data" field. The request
 * goes to the HTTPS IM base from URLConfig's STATIC protocol, and the reply payload is returned as
 * a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Description: 查询系统配置列表
 */
public class SystemConfigListRequest extends AbsAsyncTask {

    public SystemConfigListRequest(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.STATIC.getHttpsIMBaseUrl() + "/im/authorize/system/querySystemConfigList";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... extraParams) {
        TreeMap<String, String> params = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();

        // These filters are hard-coded. Querying another module or catalog means changing these
        // two entries, because extraParams are never read.
        data.put("module", "yk");
        data.put("catalog", "music");

        params.put("data", JSON.toJSONString(data));
        return params;
    }

    protected JSONObject parseResponse(int respCode, String respMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int respCode, String respMsg, Object data) {
        return parseResponse(respCode, respMsg, data);
    }
}
