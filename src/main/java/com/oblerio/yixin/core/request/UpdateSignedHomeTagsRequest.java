/*
 * Updates the tags of one signed home member. The tag id list comes from the constructor and the
 * member id from params[0], and both are serialized into the JSON form value data. getUrl appends
 * a signed path to the ApiEndpoints base URL, and parseData casts the response payload to a
 * JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 修改签约主页标签
 * 编辑标签
 */
public class UpdateSignedHomeTagsRequest extends AbsAsyncTask {

    /**
     * Stored by reference and serialized when buildParams runs. fastjson writes it as a JSON array
     * and leaves out a null list, since null map values are skipped by default.
     */
    private List<String> tagIds;

    @Override
    protected Object parseData(int errCode, String msg, Object data) {
        return parseJsonObject(errCode, msg, data);
    }

    public UpdateSignedHomeTagsRequest(Context context, List<String> tagIds,
                                       ResultCallback<JSONObject> mCallback) {
        super(context, mCallback);
        this.tagIds = tagIds;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/updateSignedHomeMembTags";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {

        TreeMap<String, String> maps = new TreeMap<>();
        HashMap<String, Object> dataMap = new HashMap<>();

        // params[0] is required. ("m7") with tags ["t1","t2"] yields a body holding membId "m7"
        // and tagIdList ["t1","t2"].
        dataMap.put("membId", params[0]);

        List<String> list = new ArrayList<>();
        dataMap.put("tagIdList", tagIds);

        maps.put("data", JSON.toJSONString(dataMap));
        return maps;
    }

    /**
     * errCode and msg are ignored; only the payload is cast.
     */
    protected JSONObject parseJsonObject(int errCode, String msg, Object o) {
        return JsonCasts.asJsonObject(o);
    }
}
