/*
 * Uploads the web page statistics held in WebViewLogPref to the reportH5StatisticsData endpoint.
 * buildParams gathers three parts: device and app details from AppHelper, a UserInfo holding the
 * current account id from SessionStore, and the logs returned by getAllLogs. It serializes them
 * into one JSON object kept under "data". parseData returns the reply as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.persistence.WebViewLogPref;

import java.io.Serializable;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class H5StatisticsReport extends AbsAsyncTask {
    public H5StatisticsReport(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/unauthorize/system/reportH5StatisticsData";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<>();
        HashMap<String, Object> data = new HashMap<>();
        data.put("mDeviceAndAPPInfo", AppHelper.buildDeviceInfo(context));
        UserInfo userInfo = new UserInfo();
        // Only accountId is filled in, so phoneNum stays null, and fastjson leaves null fields out
        // by default.
        userInfo.setAccountId(SessionStore.getAccountId(context));
        data.put("mUserInfo", userInfo);
        data.put("mReportDataList", WebViewLogPref.getInstance(context).getAllLogs());

        // All three parts become one JSON string here, so changing UserInfo's getters or the map
        // keys above changes the field names sent.
        map.put("data", JSON.toJSONString(data));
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
     * Serialized through its getters into an object with accountId and, when set, phoneNum.
     */
    private class UserInfo implements Serializable {
        private String phoneNum;

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        private String accountId;
    }
}
