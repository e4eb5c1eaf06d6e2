/*
 * Asks the createCirclesGroupChat endpoint to create a group chat for one account. buildParams
 * wraps args[0] as accountId in a JSON string under the "data" key. parseData routes the server
 * content through parseResponse, which converts it with JsonCasts.asJsonObject.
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

public class CreateCirclesGroupChatRequest extends AbsAsyncTask {

	@Override
	protected Object parseData(int resultCode, String errCode, Object content) {
		return parseResponse(resultCode, errCode, content);
	}

	public CreateCirclesGroupChatRequest(Context context,
			ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/circles/createCirclesGroupChat";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		
		HashMap data = new HashMap();
		// Only the first arg is read and extra args are ignored; an empty array throws
		// ArrayIndexOutOfBoundsException here.
		data.put("accountId", args[0]);
		params.put("data", JSON.toJSONString(data));
		
		return params;
	}

	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}

}
