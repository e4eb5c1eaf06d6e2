/*
 * Fetches a paged list, filtered by a type, for the signed-in account at
 * ApiEndpoints.myLikeListUrl. The account id is read from SessionStore through the context passed
 * to the constructor, so no account is given at call time. The reply's data is returned as a
 * JSONObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 我喜欢的课程列表
 */
public class AccountTypeListRequest extends AbsAsyncTask<JSONObject> {
	public AccountTypeListRequest(final Context context, ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);
	}
	
	@Override
	protected String getUrl() {
		return ApiEndpoints.myLikeListUrl;
	}

	/**
	 * Params are positional: type, page number, page size; fewer than three throws
	 * ArrayIndexOutOfBoundsException. Only accountId and type are nested in the JSON "data"
	 * string. currentPage and pageSize travel as separate plain entries beside it, so the TreeMap
	 * iterates currentPage, data, pageSize.
	 */
	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("accountId", SessionStore.getAccountId(context));
        map.put("type", params[0]);//类型
		result.put("data", JSON.toJSONString(map));
		result.put("currentPage", params[1]);//页码
		result.put("pageSize", params[2]);//条数
		return result;
	}

	@Override
	protected JSONObject parseData(int resultCode, String message, Object data) {
		return parseResponse(resultCode, message, data);
	}
	
	/**
	 * resultCode and message play no part in the result.
	 */
	protected JSONObject parseResponse(int resultCode, String message, Object data) {
		return JsonCasts.asJsonObject(data);
	}
}
