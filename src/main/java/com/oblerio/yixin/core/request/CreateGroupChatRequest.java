/*
 * Creates a group chat at the createGroupChat endpoint, sending every arg as a member of actorList
 * inside the JSON "data" string. The reply content is converted by parseResponse with
 * JsonCasts.asJsonObject.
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

public class CreateGroupChatRequest extends AbsAsyncTask {

	@Override
	protected Object parseData(int resultCode, String errCode, Object content) {
		return parseResponse(resultCode, errCode, content);
	}

	public CreateGroupChatRequest(Context context,
			ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl()
				+ "/im/authorize/groupChat/createGroupChat";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		
		HashMap data = new HashMap();
		// The whole args array is serialized as a JSON array, so order and duplicates pass through
		// unchanged, and a call with no args sends an empty list.
		data.put("actorList", args);
		params.put("data", JSON.toJSONString(data));
		
		return params;
	}

	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}

}
