/*
 * Uploads a face image for an account to signed/createPersonFaceByAccountId as a multipart
 * request. Instead of form params, buildRequest attaches the file when a path is set and adds a
 * "data" part holding the JSON from buildData. The access token from SessionStore is appended to
 * the URL query, and parseResponse converts the reply with JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.okhttp.builder.RequestBuilder;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.ApiEndpoints;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class VerifyFaceRequest extends AbsAsyncTask {

	private String filePath;
	private String accountId;

	@Override
	protected Object parseData(int resultCode, String errCode, Object content) {
		return parseResponse(resultCode, errCode, content);
	}

	public VerifyFaceRequest(Context context, String filePath, String accountId,
			ResultCallback<JSONObject> callback) {
		super(context, callback);
		this.accountId = accountId;
		this.filePath = filePath;
	}

	@Override
	protected String getUrl() {
		// SessionStore.getAccountPref is read on each getUrl call, so the token reflects the
		// stored value at request time.
		return ApiEndpoints.getBaseUrl()
				+ "/im/authorize/signed/createPersonFaceByAccountId"
				+ "?access_token="
				+ SessionStore.getAccountPref(context);
	}

	@Override
	protected RequestBuilder buildRequest(RequestBuilder builder) {
		// With a null or empty path no file part is added, and the request carries only the data
		// part.
		if (!TextUtils.isEmpty(filePath)) {
			builder.addFile(FileUtils.getFileName(filePath), filePath,
					new File(filePath));
		}
		builder.addParam("data", JSON.toJSONString(buildData()));
		return builder;
	}

	private Map<String, String> buildData() {
		Map<String, String> datamap = new HashMap<String, String>();
		Logger.logDebug("VerifyFaceTask", "mAccountId " + accountId);
		// A null or empty account id leaves the map empty, so the data part is the JSON {}.
		if (!TextUtils.isEmpty(accountId)) {
			datamap.put("accountId", accountId);
		}
		return datamap;
	}

	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}

	// Data is sent as multipart in buildRequest, so there are no form params.
	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		return null;
	}

}
