/*
 * Syncs doctor–patient relations in one call to the doctorPatientRel sync path, optionally for a
 * given target account. The reply's data is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 同步医生患者关系
 */
public class DoctorPatientRelRequest extends AbsAsyncTask<JSONObject> {

	public DoctorPatientRelRequest(final Context context,
			ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/sync/doctorPatientRel";
	}

	/**
	 * The target account id is optional. With no arguments the data is "{}", with ("x") it is
	 * {"targetAccountId":"x"}, and any values after the first are ignored.
	 */
	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		if (null != params && params.length > 0) {
			map.put("targetAccountId", params[0]);
		}
		result.put("data", JSON.toJSONString(map));
		return result;
	}

	@Override
	protected JSONObject parseData(int resultCode, String message, Object data) {
		return parseResponse(resultCode, message, data);
	}

	/**
	 * resultCode and message are ignored.
	 */
	protected JSONObject parseResponse(int resultCode, String message,
			Object data) {
		return JsonCasts.asJsonObject(data);
	}
}
