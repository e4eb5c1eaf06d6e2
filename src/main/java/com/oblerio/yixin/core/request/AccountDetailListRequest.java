/*
 * Requests account details for a list of account ids. The caller's ids go into a JSON "data"
 * parameter sent to the queryGenAccountDetailForList path under the base URL. The data part of the
 * reply is handed back as an org.json JSONObject to the callback given to the constructor.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 查询账户信息
 */
public class AccountDetailListRequest extends AbsAsyncTask<JSONObject> {
	public AccountDetailListRequest(final Context context, ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);
	}
	
	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/account/queryGenAccountDetailForList";
	}

	/**
	 * The whole varargs array becomes accountIdList, so ("a", "b") yields data
	 * {"accountIdList":["a","b"]}, and a call with no arguments sends an empty array.
	 */
	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
        HashMap<String, String[]> map = new HashMap<String, String[]>();
        map.put("accountIdList", params);
		result.put("data", JSON.toJSONString(map));
		
		return result;
	}

	@Override
	protected JSONObject parseData(int resultCode, String message, Object data) {
		return parseResponse(resultCode, message, data);
	}
	
	/**
	 * resultCode and message are not read; only data is converted by JsonCasts.
	 */
	protected JSONObject parseResponse(int resultCode, String message, Object data) {
		return JsonCasts.asJsonObject(data);
	}
}
