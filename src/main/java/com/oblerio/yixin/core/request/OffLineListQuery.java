/*
 * Queries offline messages by a list of offline message numbers and a status at
 * queryOffLineListByNo.do under ApiEndpoints.getBaseUrl(). The number list is fixed in the
 * constructor and kept in a field, while the status arrives later as the first buildParams
 * argument. Both are serialised together into one JSON string under "data", and parseData hands
 * the reply to parseJson, which returns an org.json JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 根据离线消息编号和状态查询离线消息
 */
public class OffLineListQuery extends AbsAsyncTask {

    /**
     * This field is package-private and is set only in the constructor. It holds the caller's list
     * by reference, so changes made to that list before buildParams runs end up in the request.
     */
    List<String> offLineNos;

    public OffLineListQuery(Context context, List<String> offLineNos, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.offLineNos = offLineNos;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/queryOffLineListByNo.do";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap();
        HashMap data = new HashMap();
        // fastjson writes the list as a JSON array. For example, numbers ["a","b"] with status "1"
        // give offLineNo ["a","b"] and status "1" in the same object.
        data.put("offLineNo",offLineNos);
        // params[0] is required, because it supplies the status.
        data.put("status",params[0]);
        map.put("data", JSON.toJSONString(data));
        return map;
    }


    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }



    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }
}
