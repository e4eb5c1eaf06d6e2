/*
 * Uploads daily step counts to the health uploadStepCount endpoint. buildParams converts each
 * StepData into a StepCountItem holding a date and the latest count, and nests the list under
 * "itemList" in a JSON object. That object is sent as the "data" form field, and the reply payload
 * is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.StepData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UploadStepCount extends AbsAsyncTask {

    private List<StepData> stepDataList;

    @Override
    protected Object parseData(int status, String msg, Object data) {
        return parseResponse(status, msg, data);
    }

    public UploadStepCount(Context context, List<StepData> stepDataList, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.stepDataList = stepDataList;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/health/uploadStepCount";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramMap = new TreeMap<>();
        Map<String, Object> dataMap = new HashMap<>();

        try {
            List<StepCountItem> itemList = new ArrayList<StepCountItem>();
            // A null or empty list sends "{}" with no itemList key at all, rather than an empty
            // array.
            if (stepDataList != null && !stepDataList.isEmpty()) {
                for (StepData stepData : stepDataList) {
                    // the date is the part of the key before the first "_"
                    String date = stepData.getKey().split("_")[0];
                    StepCountItem item = new StepCountItem(date, stepData.getLatestStepCount());
                    itemList.add(item);
                }
                dataMap.put("itemList", itemList);
            }

            paramMap.put("data", JSON.toJSONString(dataMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramMap;
    }

    protected JSONObject parseResponse(int status, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    /**
     * A Serializable holder whose getters let fastjson write each entry as a JSON object with
     * "date" and "count".
     */
    class StepCountItem implements Serializable{
        private String date;
        private int count;

        public StepCountItem(String date, int count) {
            this.date = date;
            this.count = count;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

    }
}
