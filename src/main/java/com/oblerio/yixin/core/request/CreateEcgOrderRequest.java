/*
 * Creates an ECG check order, using the dynamic HTTP base URL from URLConfig rather than
 * ApiEndpoints. buildParams puts three required positional ids into the JSON data object and then
 * merges the caller's map of extra fields, and parseResponse converts the reply with
 * JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CreateEcgOrderRequest extends AbsAsyncTask {
	/**
	 * Extra request fields keyed by their JSON names; entries with null or empty values are
	 * skipped.
	 */
	private Map<String, String> params;

	@Override
	protected Object parseData(int resultCode, String errCode, Object content) {
		return parseResponse(resultCode, errCode, content);
	}

	public CreateEcgOrderRequest(Context context, Map<String, String> params,
			ResultCallback<JSONObject> callback) {
		super(context, callback);
		this.params = params;
	}

	@Override
	protected String getUrl() {
		return URLConfig.Protocal.DYNAMIC.getHttpMBaseUrl()
				+ "/hs/ecgCheck/createOrder";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		TreeMap<String, String> tp = new TreeMap<String, String>();
		HashMap data = new HashMap();
		data.put("patientAccountId", args[0]);
		data.put("zHosHisCode", args[1]);
		data.put("localId", args[2]);
		if (params != null) {
			// Map entries are added after the fixed keys, so an entry named patientAccountId,
			// zHosHisCode or localId that has a non-empty value replaces the value taken from
			// args.
			for(Map.Entry<String, String> entry : params.entrySet()){
				if (!TextUtils.isEmpty(entry.getValue())) {
					data.put(entry.getKey(), entry.getValue());
				}
			}
		}
		tp.put("data", JSON.toJSONString(data));
		return tp;
	}

	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}

}
