/*
 * Submits a hospital-member application for an existing user. The constructor stores an optional
 * extension list, and buildParams reads it together with nine positional string arguments to build
 * nested JSON under "data". parseData returns the response data through JsonCasts.asJsonObject.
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
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class HospitalMembApply extends AbsAsyncTask {
    /**
     * Only the reference is stored, so changes made to the list before buildParams runs appear in
     * the request.
     */
    private List<String> extItems;
    public HospitalMembApply(Context context, List<String> extItems, ResultCallback<JSONObject> resultCallback) {
        super(context, resultCallback);
        this.extItems = extItems;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/applyHospitalmembByUser";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        // The values are typed as Object so that basicInfo is serialised as a nested JSON object
        // rather than as a string.
        Map<String, Object> map = new HashMap<>();
        Map<String, String> basicMap = new HashMap<>();
        // Arguments are read in a fixed order: password, name, title, department catalog,
        // department name, hospital name, region code, skill, role type. Fewer than nine values
        // throws ArrayIndexOutOfBoundsException.
        basicMap.put("password", params[0]);
        map.put("basicInfo", basicMap);
        map.put("name", params[1]);
        map.put("professionalTitle", params[2]);
        map.put("applyDepartmentCatalog", params[3]);
        map.put("applyDepartmentName", params[4]);
        map.put("applyHospitalName", params[5]);
        map.put("regionCode", params[6]);
        map.put("skill", params[7]);
        map.put("roleType", params[8]);
        // A null or empty list leaves ext08 out. Otherwise the items are joined with commas and no
        // trailing separator, so ["a","b","c"] becomes "a,b,c".
        if (null != extItems && !extItems.isEmpty()) {
            StringBuilder extStr = new StringBuilder();
            for (int i=0;i<extItems.size();i++) {
                extStr.append(extItems.get(i));
                if (i != extItems.size() - 1) {
                    extStr.append(",");
                }
            }
            map.put("ext08", extStr.toString());
        }
        paramsMap.put("data", JSON.toJSONString(map));
        return paramsMap;
    }

    protected JSONObject toJsonObject(int i, String msg, Object data) {
        return JsonCasts.asJsonObject(data);
    }

    @Override
    protected Object parseData(int i, String msg, Object data) {
        return toJsonObject(i, msg, data);
    }
}
