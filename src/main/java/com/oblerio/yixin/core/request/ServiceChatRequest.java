/*
 * Creates a service chat at groupChat/createServiceChat and serves as the base for typed variants.
 * buildParams fills the common fields from args[0] to args[2], sets serviceId from getServiceType
 * and attaches image URLs. It then calls appendParams, so a subclass can add or overwrite fields
 * before the map is serialized as JSON under "data". The subclasses shown override only
 * getServiceType and appendParams.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.ServiceType;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class ServiceChatRequest extends AbsAsyncTask {
	private List<String> attachments;
	@Override
	protected Object parseData(int resultCode, String errCode, Object content) {
		return parseResponse(resultCode, errCode, content);
	}

	public ServiceChatRequest(Context context,
			ResultCallback<JSONObject> callback, List<String> imageUrls) {
		super(context, callback);
		this.attachments = imageUrls;
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl()
				+ "/im/authorize/groupChat/createServiceChat";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		HashMap data = new HashMap();
		// A null or empty target leaves out targetAccountId, while name and description are always
		// put, even when empty.
		if (!TextUtils.isEmpty(args[0])) {
			data.put("targetAccountId", args[0]);
		}
		data.put("name", args[1]);
		data.put("description", args[2]);
		// serviceId comes from the overridable method, so a subclass changes it without touching
		// this body; the default here is PEER.
		data.put("serviceId", getServiceType());
		if (attachments != null && !attachments.isEmpty()) {
			// Attachment URLs are sent as a JSON array in list order, and a null or empty list
			// omits attachmentList.
			data.put("attachmentList", attachments.toArray(new String[] {}));

		}
		data = appendParams(data, args);
		params.put("data", JSON.toJSONString(data));
		return params;
	}
	
	public int getServiceType(){
		return ServiceType.PEER.getType();
	}
	
	
	// Lets subclasses add their own fields to the request data.
	protected HashMap<String, Object> appendParams(HashMap<String, Object> map,
			String[] args) {
		return map;
	}

	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}

}
