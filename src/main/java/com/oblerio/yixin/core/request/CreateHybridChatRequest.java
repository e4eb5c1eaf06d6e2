/*
 * Creates a hybrid chat at createCommonHybridChat. The actor list comes from the constructor and
 * the session prefix comes from args[0] on each call; both go into one JSON "data" string, and
 * parseResponse converts the reply with JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class CreateHybridChatRequest extends AbsAsyncTask {
	private ArrayList<String> actors;

	@Override
	protected Object parseData(int resultCode, String errCode, Object content) {
		return parseResponse(resultCode, errCode, content);
	}

	public CreateHybridChatRequest(Context context, ArrayList<String> actors,
			ResultCallback<JSONObject> callback) {
		super(context, callback);
		this.actors = actors;
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl()
				+ "/im/authorize/groupChat/createCommonHybridChat";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		HashMap data = new HashMap();
		data.put("sessionPrefix", args[0]);
		// The list is read when the params are built, not copied at construction, so changes made
		// to it before the request runs are sent, in list order.
		data.put("actorList", actors);
		params.put("data", JSON.toJSONString(data));
		return params;
	}

	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}
}
