/*
 * Submits a signing request for a patient, combining account details passed as params with tag,
 * package and optional extension values held from construction. buildParams assembles two nested
 * maps, userAccountInfo and signedRecord, and turns package ids into ServicePackage objects. It
 * then serializes everything into one JSON string under data. getUrl points at
 * createSignPatientReq, and parseData returns the reply as a JSONObject through parseResponse.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.SignedPatientTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CreateSignedPatientRequest extends AbsAsyncTask {

    private List<SignedPatientTag> signedTags;
    private List<String> packageIds;
    /**
     * Starts empty, so signedServicePkgList is sent as an empty list when no package ids were
     * given.
     */
    private List<ServicePackage> servicePackages = new ArrayList<>();
    /**
     * Optional; only added to signedRecord as ext07 when it is non-empty.
     */
    private String ext07Value;

    @Override
    protected Object parseData(int code, String message, Object data) {
        return parseResponse(code, message, data);
    }

    public CreateSignedPatientRequest(Context context, final ResultCallback<JSONObject> resultCallback,
                                      List<SignedPatientTag> signedTags, List<String> packageIds) {
        super(context, resultCallback);
        this.signedTags = signedTags;
        this.packageIds = packageIds;
    }

    /**
     * Same as the four-argument constructor, but it also keeps a value that buildParams sends as
     * ext07.
     */
    public CreateSignedPatientRequest(Context context, final ResultCallback<JSONObject> resultCallback,
                                      List<SignedPatientTag> signedTags, List<String> packageIds,
                                      String ext07Value) {
        super(context, resultCallback);
        this.signedTags = signedTags;
        this.packageIds = packageIds;
        this.ext07Value = ext07Value;
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/createSignPatientReq";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        Map<String, Object> paramMap = new HashMap<>();

        Map<String, Object> userAccountInfo = new HashMap<>();
        // params must hold at least seven entries: indices 0 to 4 fill userAccountInfo, and 5 and
        // 6 fill signedRecord.
        userAccountInfo.put("accountId", params[0]);//账户标识
        userAccountInfo.put("identityNumber", params[1]);//用户身份证号
        userAccountInfo.put("cityCode", params[2]);//用户家庭住址城市码
        userAccountInfo.put("address", params[3]);//用户家庭住址详细地址
        userAccountInfo.put("gender", params[4]);//性别

        Map<String, Object> signedRecord = new HashMap<>();
        // Each id becomes a ServicePackage with only its id set, so two ids yield two objects,
        // each carrying one id.
        if (packageIds != null && !packageIds.isEmpty()) {
            for (String packageId : packageIds) {
                ServicePackage pkg = new ServicePackage();
                pkg.setId(packageId);
                servicePackages.add(pkg);
            }
        }
        signedRecord.put("signedServicePkgList", servicePackages);//签约专属服务关联的服务包列表
        // signedTags is put in as given, even when it is null.
        signedRecord.put("signedTagList", signedTags);//签约标签列表
        signedRecord.put("zUserIdentityImg", params[5]);//用户身份证正面照片
        signedRecord.put("expTime", params[6]);//签约截止日期
        // A null or empty ext07Value leaves the key out of the payload.
        if (!TextUtils.isEmpty(ext07Value)) {
            signedRecord.put("ext07", ext07Value);
        }

        paramMap.put("userAccountInfo", userAccountInfo);
        paramMap.put("signedRecord", signedRecord);
        String json = JSON.toJSONString(paramMap);
        treeMap.put("data", json);
        return treeMap;
    }

    protected JSONObject parseResponse(int code, String message, Object data) {
        JSONObject jsonObject = JsonCasts.asJsonObject(data);
        return jsonObject;
    }

    /**
     * Wraps each package id in an id property, so the serializer emits it as an object inside
     * signedServicePkgList.
     */
    private class ServicePackage implements Serializable {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

    }

}
