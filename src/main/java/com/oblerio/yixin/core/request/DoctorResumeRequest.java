/*
 * Loads a doctor's detailed profile from the queryDoctorResume path. The account id given at call
 * time is placed in the JSON "data" parameter, and the reply's data is returned as a JSONObject.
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
 * 查询医生详细信息
 */
public class DoctorResumeRequest extends AbsAsyncTask<JSONObject> {

	public DoctorResumeRequest(final Context context,
			ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/medical/queryDoctorResume";
	}

	/**
	 * Exactly one value is read. Calling with none throws ArrayIndexOutOfBoundsException, and
	 * extra values are dropped.
	 */
	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", params[0]);
		result.put("data", JSON.toJSONString(map));
		return result;
	}

	@Override
	protected JSONObject parseData(int resultCode, String message, Object data) {
		return parseResponse(resultCode, message, data);
	}

	/**
	 * Only data is converted; the result code and message are not consulted.
	 */
	protected JSONObject parseResponse(int resultCode, String message,
			Object data) {
		return JsonCasts.asJsonObject(data);
	}
}
