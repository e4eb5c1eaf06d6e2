/*
 * Lists the entries under a parent in the remote file system via queryByParent. Unlike the
 * object-typed requests, it is typed to JSONArray, so the reply's data is converted with
 * JsonCasts.asJsonArray and the callback receives an array.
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

import org.json.JSONArray;

/**
 * 查询metadata
 */
public class FileSystemByParentRequest extends AbsAsyncTask<JSONArray> {
	public FileSystemByParentRequest(final Context context, ResultCallback<JSONArray> resultCallback) {
		super(context, resultCallback);
	}
	
	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/filesystem/queryByParent";
	}

	/**
	 * Both values are optional and positional: parentId first, then a target account; with none,
	 * data is "{}".
	 */
	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
        HashMap<String, String> map = new HashMap<String, String>();
         if(null != params && params.length >0){
             map.put("parentId", params[0]);
         }
         // The second value is dropped when it equals the signed-in account id from SessionStore,
         // so listing one's own files sends only parentId. With stored id "A", ("p", "B") sends
         // both keys.
         if(null != params && params.length >1){
         	if(!SessionStore.getAccountId(context).equals(params[1])) {
				map.put("targetAccountId", params[1]);
			}
         }
		result.put("data", JSON.toJSONString(map));
		
		return result;
	}

	@Override
	protected JSONArray parseData(int resultCode, String message, Object data) {
		return parseArrayResponse(resultCode, message, data);
	}
	
	/**
	 * resultCode and message are ignored.
	 */
	protected JSONArray parseArrayResponse(int resultCode, String message, Object data) {
		return JsonCasts.asJsonArray(data);
	}
}
