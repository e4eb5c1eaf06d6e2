/*
 * Looks up the details of one account at queryGenAccountDetail. The account id passed at call time
 * is sent inside the JSON "data" parameter, and the reply's data is returned as a JSONObject.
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
 * 查询账户详情
 */
public class GenAccountDetailRequest extends AbsAsyncTask<JSONObject> {

	public GenAccountDetailRequest(Context context,
			ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);

	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryGenAccountDetail";
	}

	/**
	 * params[0] is required; a call with no values throws ArrayIndexOutOfBoundsException before
	 * any request data is built. Extra values are ignored.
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
	 * The result code and message do not affect the result.
	 */
	protected JSONObject parseResponse(int resultCode, String message,
			Object data) {
		return JsonCasts.asJsonObject(data);
	}
}
