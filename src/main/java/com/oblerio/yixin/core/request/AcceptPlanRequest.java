/*
 * Sends a recovery plan acceptance to the acceptPlan endpoint. The constructor stores an optional
 * item list, and buildParams packs the session id, plan id and plan name from its args, plus those
 * items, into one JSON string under the "data" key. parseData hands the server content to
 * parseResponse, which converts it with JsonCasts.asJsonObject. Callers must pass at least three
 * args, in the order session id, plan id, plan name.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.RecoveryPlanItem;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class AcceptPlanRequest extends AbsAsyncTask {

	/**
	 * Default items attached to the plan; a null or empty list leaves defaultItemList out of the
	 * request.
	 */
	private List<RecoveryPlanItem> items;
	@Override
	protected Object parseData(int resultCode, String errCode, Object content) {
		return parseResponse(resultCode, errCode, content);
	}

	public AcceptPlanRequest(Context context, List<RecoveryPlanItem> items,
			ResultCallback<JSONObject> callback) {
		super(context, callback);
		this.items = items;
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl()
				+ "/im/authorize/account/acceptPlan";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		HashMap data = new HashMap();
		HashMap hisPatientInfo = new HashMap();
		HashMap plan = new HashMap();
		plan.put("id", args[1]);
		plan.put("name", args[2]);
		try {
			if (items != null && !items.isEmpty()) {
				plan.put("defaultItemList", items);
			}
			data.put("plan", plan);
			data.put("sessionId", args[0]);
			// Any exception raised while building or serializing is caught and printed, so params
			// can come back with no "data" entry.
			params.put("data", JSON.toJSONString(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}

}
