/*
 * Adds an item to a recovery plan at hospitalmemb/createRecoveryPlanItem. buildParams maps five
 * positional args to fixed JSON keys under "data", and parseResponse converts the reply with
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

public class CreateRecoveryPlanItemRequest extends AbsAsyncTask {

	@Override
	protected Object parseData(int resultCode, String errCode, Object content) {
		return parseResponse(resultCode, errCode, content);
	}

	public CreateRecoveryPlanItemRequest(Context context,
			ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl()
				+ "/im/authorize/hospitalmemb/createRecoveryPlanItem";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		
		HashMap data = new HashMap();
		// All five args are required, in the order plan id, delay type, delay count, alert type,
		// alert content. Every value is put as a String, so a count travels as the text "3" rather
		// than the number 3.
		data.put("planId", args[0]);
        data.put("delayType", args[1]);
        data.put("delayCount", args[2]);
        data.put("alertType", args[3]);
		data.put("alertContent", args[4]);
		params.put("data", JSON.toJSONString(data));
		
		return params;
	}

	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}

}
