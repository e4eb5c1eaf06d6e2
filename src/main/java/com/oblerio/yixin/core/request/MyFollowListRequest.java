/*
 * Fetches the accounts the current user follows from queryMyFollowForList, optionally paged by
 * start and limit. The reply's data is returned as a JSONObject.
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
 * 查询我的关注列表
 */
public class MyFollowListRequest extends AbsAsyncTask<JSONObject> {

	public MyFollowListRequest(final Context context,
			ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/follow/queryMyFollowForList";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		// Both paging keys are sent only when at least two values are given. A single value is
		// dropped and data becomes "{}"; values past the second are ignored.
		if(null != params && params.length>1){
			map.put("start", params[0]);
			map.put("limit", params[1]);
		}
		result.put("data", JSON.toJSONString(map));
		return result;
	}

	@Override
	protected JSONObject parseData(int resultCode, String message, Object data) {
		return parseResponse(resultCode, message, data);
	}

	/**
	 * resultCode and message are not read.
	 */
	protected JSONObject parseResponse(int resultCode, String message,
			Object data) {
		return JsonCasts.asJsonObject(data);
	}
}
