/*
 * Configures the shared service-chat request for the care-helper service. It keeps
 * ServiceChatRequest's endpoint and base fields, returns CARE_HELPER as the serviceId, and adds
 * the patient identity and chosen recovery plan through appendParams.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.ServiceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CareHelperChatRequest extends ServiceChatRequest {
	/**
	 * Holds at most the one plan passed to the constructor; a null plan leaves it empty, so
	 * recoveryPlanList is omitted.
	 */
	private List<RecoveryPlan> plans = new ArrayList<RecoveryPlan>();

	public CareHelperChatRequest(Context context,
			ResultCallback<JSONObject> callback, List<String> images,
			RecoveryPlan mChoicedRecoveryPlan) {
		super(context, callback, images);
		if (mChoicedRecoveryPlan != null) {
			plans.add(mChoicedRecoveryPlan);
		}
	}

	@Override
	public int getServiceType() {
		return ServiceType.CARE_HELPER.getType();
	}


	@Override
	protected HashMap<String, Object> appendParams(HashMap<String, Object> map,
			String[] args) {
		// An account id in args[3] wins; only without it are mobile (args[4]) and name (args[5])
		// sent, and then only when both are non-empty.
		if (!TextUtils.isEmpty(args[3])) {
			map.put("patientAccountId", args[3]);
		} else if (!TextUtils.isEmpty(args[4]) && !TextUtils.isEmpty(args[5])) {
			map.put("patientMobile", args[4]);
			map.put("patientName", args[5]);
		}
		if (plans != null && !plans.isEmpty()) {
			map.put("recoveryPlanList", plans);
		}
		return map;

	}
}
