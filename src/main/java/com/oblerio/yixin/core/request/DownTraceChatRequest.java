/*
 * Configures the shared service-chat request for the DOWN_TRACE service type. Its appendParams
 * adds the patient identity, an optional main account and ICD codes, the chosen recovery plan, and
 * requireReceiverConfirm set to 1 on every request.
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

public class DownTraceChatRequest extends ServiceChatRequest {
	private List<RecoveryPlan> plans = new ArrayList<RecoveryPlan>();

	public DownTraceChatRequest(Context context,
			ResultCallback<JSONObject> callback, List<String> images,
			RecoveryPlan mChoicedRecoveryPlan) {
		super(context, callback, images);
		if (mChoicedRecoveryPlan != null) {
			plans.add(mChoicedRecoveryPlan);
		}
	}

	@Override
	public int getServiceType() {
		return ServiceType.DOWN_TRACE.getType();
	}


	@Override
	protected HashMap<String, Object> appendParams(HashMap<String, Object> map,
			String[] args) {
		// args[3] holds the account id and takes priority; otherwise mobile and name are sent only
		// when both are non-empty.
		if (!TextUtils.isEmpty(args[3])) {
			map.put("patientAccountId", args[3]);
		} else if (!TextUtils.isEmpty(args[4]) && !TextUtils.isEmpty(args[5])) {
			map.put("patientMobile", args[4]);
			map.put("patientName", args[5]);
		}
        // Positions 6 and 7 are length-checked and optional, unlike positions 3 to 5, which must
        // exist in the array even when they are empty.
        if (args.length > 6 && !TextUtils.isEmpty(args[6])) {
			map.put("mainAccountId", args[6]);
		}
        if (args.length > 7 && !TextUtils.isEmpty(args[7])) {
            map.put("icdCodes", args[7]);
        }
        if (plans != null && !plans.isEmpty()) {
			map.put("recoveryPlanList", plans);
		}
		// The flag is put as the integer 1, so it serializes as a JSON number, not a string.
		map.put("requireReceiverConfirm", 1);
		return map;

	}
}
