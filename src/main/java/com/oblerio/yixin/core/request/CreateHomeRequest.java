/*
 * Creates a household at signed/createHome from the member list given to the constructor.
 * buildParams turns each member into a small map of membId, householderFlag and tagIdList,
 * collects those maps as membList, and serializes the result as JSON under "data". parseResponse
 * converts the server content with JsonCasts.asJsonObject.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.FamilyMemb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class CreateHomeRequest extends AbsAsyncTask {

	private List<FamilyMemb> members;
	@Override
	protected Object parseData(int resultCode, String errCode, Object content) {
		return parseResponse(resultCode, errCode, content);
	}

	public CreateHomeRequest(Context context, List<FamilyMemb> members,
			ResultCallback<JSONObject> callback) {
		super(context, callback);
		this.members = members;
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl()
				+ "/im/authorize/signed/createHome";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		//building data
		HashMap data = new HashMap();
		List<HashMap<String, Object>> membList = new ArrayList<HashMap<String, Object>>();
		try {
			// A null or empty member list sends an empty data object with no membList key.
			if (members != null && !members.isEmpty()) {
				List<String> tagList = new ArrayList<String>();
				for (int i = 0; i < members.size(); i++) {
					FamilyMemb memb = members.get(i);
					// Only these three values are copied from each member; nothing else on the
					// member object is serialized.
					HashMap<String, Object> tempData = new HashMap<String, Object>();
					tempData.put("membId", memb.getMembId());
					tempData.put("householderFlag", memb.getHouseholderFlag());
					tempData.put("tagIdList", memb.getTagIdList());
					membList.add(tempData);
				}
				data.put("membList", membList);
			}
			// If building or serializing throws, the exception is printed and params is returned
			// without a "data" entry.
			params.put("data", JSON.toJSONString(data));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}

}
