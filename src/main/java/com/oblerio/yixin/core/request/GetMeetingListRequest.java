/*
 * Fetches one page of network meetings from the getNetMeetingList path on the URLConfig base URL.
 * It sends the paging values as JSON under "data" and returns the response data as a JSONObject.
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
 * 网络会议模块
 *
 * 参数：String型的JSON串：
 * data：{
 * page : “当前页数”
 * pageSize : “每页显示条数”
 * }
 * Ps：获取会议列表
 */

public class GetMeetingListRequest extends AbsAsyncTask {

    @Override
    protected Object parseData(int code, String msg, Object data) {
        // The status code and message are ignored.
        return this.toJsonObject(code, msg, data);
    }

    public GetMeetingListRequest(Context ctx, ResultCallback callback) {
        super(ctx, callback);
    }

    @Override
    protected TreeMap<String, String> buildParams(String... args) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> params = new HashMap<>();
        // Page size comes first and page number second, the reverse of the class comment. To fetch
        // page 2 with 10 rows, pass ("10", "2"), which yields the keys pageSize "10" and page "2"
        // in either order.
        params.put("pageSize", args[0]);
        params.put("page", args[1]);
        map.put("data", JSON.toJSONString(params));
        return map;
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected String getUrl() {
        String url = URLConfig.getBaseUrl() + "/appNetMeeting/getNetMeetingList";
        return url;
    }
}
