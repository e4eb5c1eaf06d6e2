/*
 * Loads the province dictionary from the common queryProvinces path. The reply's data is delivered
 * as a JSONArray rather than an object.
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

import org.json.JSONArray;

/**
 * 查询省份数据
 */
public class ProvincesRequest extends AbsAsyncTask<JSONArray> {

	public ProvincesRequest(final Context context,
			ResultCallback<JSONArray> resultCallback) {
		super(context, resultCallback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/common/dict/queryProvinces";
	}

	/**
	 * Call-time values are ignored; the body is always {"countryId":"0"}, sent as a string.
	 */
	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("countryId", "0");
		result.put("data", JSON.toJSONString(map));
		return result;
	}

	@Override
	protected JSONArray parseData(int resultCode, String message, Object data) {
		return parseArrayResponse(resultCode, message, data);
	}

	/**
	 * Converts data with asJsonArray; resultCode and message are not read.
	 */
	protected JSONArray parseArrayResponse(int resultCode, String message,
			Object data) {
		return JsonCasts.asJsonArray(data);
	}
}
