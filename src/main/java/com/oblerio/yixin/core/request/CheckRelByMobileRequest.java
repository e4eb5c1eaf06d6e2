/*
 * Checks the registration and signing state of contacts imported from the phonebook. The
 * constructor keeps the PhonebookRelation list, buildParams maps it to mobile numbers through
 * toMobiles and serializes them under "mobileList" inside the "data" string, and the reply data
 * comes back as an org.json JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.PhonebookRelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 通讯录导入时，查询用户注册及签约状态
 */
public class CheckRelByMobileRequest extends AbsAsyncTask {
    public CheckRelByMobileRequest(Context context, List<PhonebookRelation> relations, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.relations = relations;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/hospitalmemb/checkRelByMobile";
    }

    /**
     * The varargs are not read; the request depends only on the relations passed to the
     * constructor.
     */
    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsTree = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        data.put("mobileList", toMobiles(relations));
        paramsTree.put("data", JSON.toJSONString(data));
        return paramsTree;
    }

    /**
     * Set once by the constructor and read only when the parameters are built.
     */
    private List<PhonebookRelation> relations;

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return toJsonObject(code, msg, data);
    }

    protected JSONObject toJsonObject(int code, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    /**
     * Returns null rather than an empty list when the input is null or empty, so "mobileList" is
     * then put with a null value. Otherwise the numbers keep the list order, e.g. two relations
     * yield their two getMobile() values in the same order. A null element throws
     * NullPointerException.
     */
    private List<String> toMobiles(List<PhonebookRelation> phonebookRelations) {
        List<String> mobileList = new ArrayList<>();
        if (phonebookRelations == null || phonebookRelations.isEmpty()) {
            return null;
        }
        for (int i = 0; i < phonebookRelations.size(); i++) {
            mobileList.add(phonebookRelations.get(i).getMobile());
        }
        return mobileList;
    }
}
