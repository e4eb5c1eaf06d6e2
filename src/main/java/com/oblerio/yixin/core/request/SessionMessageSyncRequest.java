/*
 * Syncs messages for several chat sessions in one call. For each session id passed in, it looks up
 * the last stored sync checkpoint in SyncCheckpointStore and adds an entry to a syncList array.
 * That array is serialized as the JSON "data" parameter for messageForMultipleSession. The request
 * body is built with fastjson's JSONArray, while the reply's data is returned as an org.json
 * JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.persistence.SyncCheckpointStore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 同步多人会话消息数据
 */
public class SessionMessageSyncRequest extends AbsAsyncTask<JSONObject> {

	public SessionMessageSyncRequest(final Context context,
			ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/sync/messageForMultipleSession";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
		JSONArray list = new JSONArray();
		// A new store is created from the task's context on each build and is only read here.
		SyncCheckpointStore mSyncCheckpointStore = new SyncCheckpointStore(context);
		String checkPoint = null;
		// params must not be null; an empty array sends {"syncList":[]}.
		for(int i=0; i<params.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sessionId", params[i]); //会话ID
			checkPoint = mSyncCheckpointStore.getCurrentMessageSyncCheckpoint(params[i]);
			// Sessions with no stored checkpoint send only sessionId. For example, ("s1", "s2")
			// with checkpoint "c9" stored for s1 only gives syncList
			// [{"sessionId":"s1","msgSyncCheckpoint":"c9"},{"sessionId":"s2"}], in the order the
			// ids were given.
			if(!TextUtils.isEmpty(checkPoint)) {
				map.put("msgSyncCheckpoint", checkPoint);//上传最后一次同步完成数据的checkpoint
			}
			// 多人查询数据
			list.add(JSON.toJSON(map));
		}

		Map<String, JSONArray> listMap = new HashMap<String, JSONArray>();
		listMap.put("syncList", list);

		result.put("data", JSON.toJSONString(listMap));
		return result;
	}

	@Override
	protected JSONObject parseData(int resultCode, String message, Object data) {
		return parseResponse(resultCode, message, data);
	}

	/**
	 * Only data is converted; resultCode and message are not consulted.
	 */
	protected JSONObject parseResponse(int resultCode, String message,
			Object data) {
		return JsonCasts.asJsonObject(data);
	}
}
