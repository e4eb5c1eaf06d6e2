/*
 * Adds members to a household. The member list given at construction and a household id passed at
 * call time are serialized into one JSON "data" parameter for the addHomeMemb path. Each
 * FamilyMemb is flattened to a map of its member id, householder flag and tag id list. The reply's
 * data comes back as a JSONObject.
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
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 为家庭添加成员
 */
public class AddHomeMembersRequest extends AbsAsyncTask<JSONObject> {

	/**
	 * Held from the constructor and read only while parameters are built; it may be null or empty.
	 */
	private List<FamilyMemb> members;

	public AddHomeMembersRequest(final Context context,
								 List<FamilyMemb> members,
			ResultCallback<JSONObject> resultCallback) {
		super(context, resultCallback);
		this.members = members;
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl() + "/im/authorize/signed/addHomeMemb";
	}

	/**
	 * params[0] must be the household id; a call with no values throws
	 * ArrayIndexOutOfBoundsException before the try block is reached.
	 */
	@Override
	protected TreeMap<String, String> buildParams(String... params) {
		TreeMap<String, String> result = new TreeMap<String, String>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("homeId", params[0]);//家庭ID

		List<Map<String, Object>> membList= new ArrayList<Map<String, Object>>();
		try {
			// With a null or empty member list the membList key is left out, so data carries only
			// homeId, e.g. {"homeId":"h1"}.
			if(members != null && !members.isEmpty()) {
				List<Map<String, Object>> tagIdList = new ArrayList<Map<String, Object>>();
				for(int i =0; i<members.size(); i++) {
					FamilyMemb familyMemb = members.get(i);
					Map<String, Object> _membListMap = new HashMap<String, Object>();
					_membListMap.put("membId", familyMemb.getMembId());//成员id
					_membListMap.put("householderFlag", familyMemb.getHouseholderFlag());//是否户主
					_membListMap.put("tagIdList", familyMemb.getTagIdList());//标签列表
					// Entries keep the order of the member list, one map per member.
					membList.add(_membListMap);
				}
				map.put("membList",membList);
			}

			result.put("data", JSON.toJSONString(map));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected JSONObject parseData(int resultCode, String message, Object data) {
		return parseResponse(resultCode, message, data);
	}

	protected JSONObject parseResponse(int resultCode, String message,
			Object data) {
		return JsonCasts.asJsonObject(data);
	}
}
