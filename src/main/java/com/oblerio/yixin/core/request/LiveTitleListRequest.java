/*
 * Searches live-stream rooms by title at ApiEndpoints.liveStreamTitleListUrl. A list of item ids
 * fixed at construction is merged with five positional call-time values into one JSON "data"
 * parameter. The reply's data is returned as a JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 搜索直播间列表
 */
public class LiveTitleListRequest extends AbsAsyncTask<JSONObject> {

	/**
	 * Serialized as the itemIdList array; only the reference is stored, so later changes the
	 * caller makes to the list are seen here.
	 */
	private List<String> itemIds;

	public LiveTitleListRequest(final Context context,
								final List<String> itemIds,
								ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);
		this.itemIds = itemIds;
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.liveStreamTitleListUrl;
	}

	/**
	 * Order is live status, single item id, title text, page number, page size; fewer than five
	 * values throws ArrayIndexOutOfBoundsException. itemId and itemIdList are both sent, and ext06
	 * is fixed at "1".
	 */
	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("liveStatus", params[0]);//直播状态
		map.put("itemId", params[1]);
		map.put("itemIdList", itemIds);//项目ID
		map.put("title", params[2]);//标题模糊查询
		map.put("pageNum", params[3]);//页码
		map.put("pageSize", params[4]);//每页条数
		map.put("ext06", "1");
		result.put("data", JSON.toJSONString(map));
		return result;
	}

	@Override
	protected JSONObject parseData(int resultCode, String message, Object data) {
		return parseResponse(resultCode, message, data);
	}

	protected JSONObject parseResponse(int resultCode, String message,
			Object data) {
		return JsonCasts.asJsonObject(data);
	}
}
