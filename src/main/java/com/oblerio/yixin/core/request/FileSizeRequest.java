/*
 * Asks the computeFileSize path for the size of a file identified by its URL, optionally on behalf
 * of another account. The reply's data is returned as a JSONObject.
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
 * 查询文件大小
 */
public class FileSizeRequest extends AbsAsyncTask<JSONObject> {
	public FileSizeRequest(final Context context, ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);
	}
	
	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/filesystem/computeFileSize";
	}

	/**
	 * The first value, the file URL, is required; a call with no values throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", params[0]);//文件的URL
         // targetAccountId is sent only when a second value is given and it differs from the
         // session's account id in SessionStore. With stored id "A", ("u", "A") sends {"url":"u"},
         // while ("u", "B") sends {"url":"u","targetAccountId":"B"}.
         if(null != params && params.length >1){
         	if(!SessionStore.getAccountId(context).equals(params[1])) {
				map.put("targetAccountId", params[1]);
			}
         }
		result.put("data", JSON.toJSONString(map));
		
		return result;
	}

	@Override
	protected JSONObject parseData(int resultCode, String message, Object data) {
		return parseResponse(resultCode, message, data);
	}
	
	/**
	 * resultCode and message are ignored.
	 */
	protected JSONObject parseResponse(int resultCode, String message, Object data) {
		return JsonCasts.asJsonObject(data);
	}
}
