/*
 * Fetches the count of accounts following the current user from queryFollowMeCount. It sends an
 * empty JSON body and returns the reply's data as a JSONObject.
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
 * 查询关注我的人数
 */
public class FollowMeCountRequest extends AbsAsyncTask<JSONObject> {

	public FollowMeCountRequest(final Context context,
			ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/follow/queryFollowMeCount";
	}

	/**
	 * No input is read; data is always "{}", so nothing here selects which user is counted.
	 */
	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		result.put("data", JSON.toJSONString(map));
		return result;
	}

	@Override
	protected JSONObject parseData(int resultCode, String message, Object data) {
		return parseResponse(resultCode, message, data);
	}

	/**
	 * Only data is converted; resultCode and message are dropped.
	 */
	protected JSONObject parseResponse(int resultCode, String message,
			Object data) {
		return JsonCasts.asJsonObject(data);
	}
}
