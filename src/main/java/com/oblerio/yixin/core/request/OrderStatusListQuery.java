/*
 * Asks for the status of ECG check orders, identified by local ids, at orderStatusList under the
 * dynamic HTTPS M base URL, which is a different base from most requests here. The id list is
 * captured in the constructor. buildParams ignores its arguments and serialises the list as a JSON
 * array under localIdList inside the "data" string. The reply is returned as an org.json
 * JSONObject through parseJson.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 按本地编号查询心电检查订单状态
 */
public class OrderStatusListQuery extends AbsAsyncTask {


    /**
     * The list is held by reference from the constructor, so its contents at the moment
     * buildParams runs are what gets sent.
     */
    private List<String> localIds;

    public OrderStatusListQuery(Context context, List<String> localIds, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.localIds = localIds;
    }

    @Override
    protected String getUrl() {
        return URLConfig.Protocal.DYNAMIC.getHttpsMBaseUrl()+ "/hs/ecgCheck/orderStatusList";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String,String> map = new TreeMap();
        HashMap data = new HashMap();
        // For ids ["L1","L2"], the parameter map becomes data={"localIdList":["L1","L2"]}.
        data.put("localIdList",localIds);
        map.put("data", JSON.toJSONString(data));
        return map;
    }

    @Override
    protected Object parseData(int code, String msg, Object serverData) {
        return parseJson(code, msg, serverData);
    }

    protected JSONObject parseJson(int code, String msg, Object serverData) {
        return JsonCasts.asJsonObject(serverData);
    }

}
