/*
 * Creates a folder through the filesystem createDir endpoint, building a JSON "data" string from
 * positional args: folder name, optional parent id and optional target account. parseData passes
 * the server content to parseResponse for conversion with JsonCasts.asJsonObject.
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

public class CreateDirRequest extends AbsAsyncTask {
	
	@Override
	protected Object parseData(int resultCode, String errCode,
			Object content) {
		return parseResponse(resultCode, errCode, content);
	}
	
	public CreateDirRequest(Context context,
			ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl()  + "/im/authorize/filesystem/createDir";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		HashMap data = new HashMap();
		data.put("fileName", args[0]);
		// parentId is sent whenever a second arg exists, even if it is empty.
		if(args.length>=2){
			data.put("parentId", args[1]);
		}
		// targetAccountId is sent only when a third arg names an account other than the one
		// SessionStore returns for this context; passing the current account's id leaves the field
		// out.
		if(args!=null&&args.length>2&&!SessionStore.getAccountId(context).equals(args[2])){
			data.put("targetAccountId", args[2]);
		}
		params.put("data", JSON.toJSONString(data));
		
		return params;
	}
	
	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}

}
