/*
 * Shows a doctor's list of treatment records for one signed patient, on top of a base list screen
 * that supplies signId, accountId, the adapter and the loading dialog. loadData requests the
 * check-in records for signId with the arguments "0" and "10000". It keeps only records of type 2
 * whose target user is this patient, numbers them with setSeqNumbers and shows them. A selected
 * intent triggers the same reload.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.TraceSign;

import java.util.ArrayList;
import java.util.List;

public class TreatmentListDocActivity extends BaseTraceTreatListDocActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadData() {
		BusinessLogic.getCheckinRecords(signId, "0", "10000", new ResultCallback() {

			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object result) {
				handleTraceSigns((List<TraceSign>) result);
			}
			
			public void handleTraceSigns(List<TraceSign> result) {
				loadingDialog.dismiss();
				// The adapter is cleared before any check, so a reload that returns nothing also
				// removes the rows shown before.
				adapter.clear();
				
				if (result == null || result.isEmpty()) {
					ToastUtils.showBottom(mActivity, "暂无诊疗记录");
					return;
				}
				List<TraceSign> signList = new ArrayList<TraceSign>();
				for (TraceSign sign : result) {
					if (sign.getRecordType() == 2) {
						// 只保留目标用户为该病患的记录
						if (!TextUtils.isEmpty(accountId) && accountId.equals(sign.getTargetUserId())) {
							signList.add(sign);
						}
					}
				}
				if (signList.isEmpty()) {
					ToastUtils.showBottom(mActivity, "暂无诊疗记录");
					return;
				}
				adapter.addAll(setSeqNumbers(signList));
			}
			
			@Override
			public void onFail(int code, String errorMsg) {
				loadingDialog.dismiss();
				ToastUtils.showBottom(mActivity, "获取诊疗记录失败，请稍后再试");
			}
		});
	}
	
	@Override
	public void onIntentSelected(Intent intent) {
		loadData();
	}
}
