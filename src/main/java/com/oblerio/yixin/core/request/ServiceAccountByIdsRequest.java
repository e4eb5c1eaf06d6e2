/*
 * Looks up service-account information for a set of account ids via queryByAccountIdList. All
 * call-time values are sent as one JSON array, and the reply's data is returned as a JSONObject.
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
 * 查询服务号信息
 */
public class ServiceAccountByIdsRequest extends AbsAsyncTask<JSONObject> {

	public ServiceAccountByIdsRequest(final Context context,
			ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/serviceaccount/queryByAccountIdList";
	}

	/**
	 * The varargs array itself is the value, so ("a", "b") gives data {"accountIdList":["a","b"]},
	 * and no arguments gives an empty array.
	 */
	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
		Map<String, String[]> map= new HashMap<String, String[]>();
		map.put("accountIdList", params);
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
