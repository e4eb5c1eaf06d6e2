/*
 * Registers a new hospital member with a mobile number, password, profile fields and a
 * verification code. It follows the same shape as the application request but takes eleven
 * positional arguments. It also puts the mobile number inside basicInfo and adds an optional
 * device key as ext01. The extension list given to the constructor becomes a comma-joined ext08.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.common.utils.MobileUtils;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class HospitalMembRegister extends AbsAsyncTask {
    private List<String> extItems;
    public HospitalMembRegister(Context context, List<String> extItems, ResultCallback<JSONObject> resultCallback) {
        super(context, resultCallback);
        this.extItems = extItems;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/hospitalMembRegister";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> paramsMap = new TreeMap<>();
        Map<String, Object> map = new HashMap<>();
        // Eleven values are required, in this order: mobile, password, name, title, department
        // catalog, department name, hospital name, region code, skill, role type, verification
        // code. Fewer throws ArrayIndexOutOfBoundsException.
        Map<String, String> basicMap = new HashMap<>();
        // The first argument goes through CommonUtils.prependAreaCode before it is stored as the
        // mobile.
        basicMap.put("mobile", CommonUtils.prependAreaCode(context, params[0]));
        basicMap.put("password", params[1]);
        map.put("basicInfo", basicMap);
        map.put("name", params[2]);
        map.put("professionalTitle", params[3]);
        map.put("applyDepartmentCatalog", params[4]);
        map.put("applyDepartmentName", params[5]);
        map.put("applyHospitalName", params[6]);
        map.put("regionCode", params[7]);
        map.put("skill", params[8]);
        map.put("roleType", params[9]);
        map.put("verifyCode", params[10]);
        // ["x","y"] is sent as "x,y". A null or empty list leaves the ext08 key out.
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

        // The exemption check receives the raw first argument, not the prefixed mobile stored in
        // basicInfo. ext01 is only sent for numbers that are not exempt.
        if (!MobileUtils.isExemptFromDeviceKey(params[0])) {
            String uuuid = MobileUtils.getDeviceKey(context);
            map.put("ext01", uuuid);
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
