/*
 * Removes members from a home record. The member list is fixed at construction and read later in
 * buildParams, where each FamilyMemb is reduced to its membId and householderFlag and sent beside
 * the homeId from the first argument. The reply payload becomes a JSONObject through JsonCasts.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.FamilyMemb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class RemoveHomeMembers extends AbsAsyncTask {

    /**
     * This field is stored by reference and not copied, so changes the caller makes to the list
     * before buildParams runs are sent.
     */
    private List<FamilyMemb> familyMembers;

    public RemoveHomeMembers(Context context, List<FamilyMemb> familyMembers, ResultCallback<JSONObject> listener) {
        super(context, listener);
        this.familyMembers = familyMembers;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() +"/im/authorize/signed/removeHomeMemb";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<String, String>();
        HashMap<String, Object> dataMap = new HashMap<String, Object>();
        // homeId is read outside the try block, so a missing first argument throws instead of
        // being caught below.
        dataMap.put("homeId", params[0]);
        List<Map<String, Object>> membList = new ArrayList<Map<String, Object>>();
        try {
            // A null or empty member list leaves membList out of the JSON entirely, for example
            // sending only {"homeId":"h1"}.
            if (familyMembers != null && !familyMembers.isEmpty()) {
                new ArrayList<Map<String, Object>>();
                for (int i = 0; i < familyMembers.size(); i++) {
                    FamilyMemb memb = familyMembers.get(i);
                    Map<String, Object> objMap = new HashMap<String, Object>();
                    objMap.put("membId", memb.getMembId());
                    objMap.put("householderFlag", memb.getHouseholderFlag());
                    membList.add(objMap);
                }
                dataMap.put("membList", membList);
            }
            paramMap.put("data", JSON.toJSONString(dataMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramMap;
    }

    @Override
    protected Object parseData(int rc, String ret, Object data) {
        return parseJsonResponse(rc, ret, data);
    }

    protected JSONObject parseJsonResponse(int rc, String ret, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
