/*
 * Submits doctor resume fields to createDoctorResume. buildParams maps eight positional args onto
 * fixed keys and serializes them as JSON under "data", and parseResponse converts the reply with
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

public class CreateDoctorResumeRequest extends AbsAsyncTask {
	@Override
	protected Object parseData(int resultCode, String errCode, Object content) {
		return parseResponse(resultCode, errCode, content);
	}

	public CreateDoctorResumeRequest(Context context, ResultCallback callback) {
		super(context, callback);
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl()
				+ "/im/authorize/medical/createDoctorResume";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		//building data
		HashMap data = new HashMap();
		// All eight args are required, in this order: university id, university name, major,
		// degree, from date, end date, experence, awards. Fewer than eight throws
		// ArrayIndexOutOfBoundsException before anything is serialized.
		data.put("universityId", args[0]);
		data.put("universityName", args[1]);
		data.put("major", args[2]);
		data.put("degree", args[3]);
		data.put("fromDate", args[4]);
		data.put("endDate", args[5]);
		data.put("experence", args[6]);
		data.put("awards", args[7]);
		params.put("data", JSON.toJSONString(data));
		return params;
	}

	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}

}
