/*
 * Asks the deleteAcceptedPlan endpoint to remove the accepted plan items given at construction.
 * buildParams maps each AcceptedPlanAlertItem to a small ItemInstRef that holds only its item
 * instance id, and puts that list under "itemInstList" in a JSON object. It stores the JSON text
 * under "data" and ignores its varargs. parseData returns the reply as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.AcceptedPlanAlertItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class DeleteAcceptedPlan extends AbsAsyncTask {
    private List<AcceptedPlanAlertItem> planItems;

    public DeleteAcceptedPlan(Context context, List<AcceptedPlanAlertItem> planItems, ResultCallback<JSONObject> callback) {
        super(context, callback);
        this.planItems = planItems;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/deleteAcceptedPlan";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        try {
            // With a null or empty list no itemInstList key is written, and the body is just {}.
            if (planItems != null && !planItems.isEmpty()) {
                List<ItemInstRef> items = new ArrayList<>();
                for (AcceptedPlanAlertItem item : planItems) {
                    ItemInstRef itemInstRef = new ItemInstRef();
                    itemInstRef.setItemInstId(item.getItemInstId());
                    items.add(itemInstRef);
                }
                data.put("itemInstList", items);
            }
            map.put("data", JSON.toJSONString(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    protected JSONObject parseResponse(int requestCode, String respDesc, Object respData) {
        return JsonCasts.asJsonObject(respData);
    }

    @Override
    protected Object parseData(int code, String respDesc, Object respData) {
        return parseResponse(code, respDesc, respData);
    }

    /**
     * Carries one id per item, so items with ids 3 and 7 serialize as
     * [{"itemInstId":3},{"itemInstId":7}].
     */
    private class ItemInstRef implements Serializable {
        private int itemInstId;

        public int getItemInstId() {
            return itemInstId;
        }

        public void setItemInstId(int itemInstId) {
            this.itemInstId = itemInstId;
        }
    }
}
