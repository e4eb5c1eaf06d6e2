/*
 * Shows the signed-in user's own treatment records for a given sign. loadSignData fetches the
 * check-in records with the arguments "0" and "10000". It keeps only records of type 2 whose
 * target user matches the session's account id, and adds them to the adapter without numbering.
 * Empty or filtered-out results clear the list and show a "no treatment records" toast.
 */
package com.oblerio.yixin.clinic.patients;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.TraceSign;

import java.util.ArrayList;
import java.util.List;

public class TreatmentListUserActivity extends BaseTraceTreatListUserActivity {

	@Override
	protected void loadSignData(String signId) {
		BusinessLogic.getCheckinRecords(signId, "0", "10000", new ResultCallback() {
			
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object result) {
				handleTraceSigns((List<TraceSign>) result);
			}
			
			public void handleTraceSigns(List<TraceSign> result) {
				loadingDialog.dismiss();
				// Clearing happens before the checks, so an empty reload also removes the old
				// rows.
				adapter.clear();
				if (result == null || result.isEmpty()) {
					ToastUtils.showBottom(mActivity, "暂无诊疗记录");
					return;
				}
				List<TraceSign> signList = new ArrayList<TraceSign>();
				for (TraceSign sign : result) {
					// 过滤出医生诊疗记录并且目标用户为本人的
					if (sign.getRecordType() == 2 && SessionStore.getAccountId(mActivity).equals(sign.getTargetUserId())) {
						signList.add(sign);
					}
				}
				if (signList.isEmpty()) {
					ToastUtils.showBottom(mActivity, "暂无诊疗记录");
					return;
				}
				adapter.addAll(signList);
			}
			
			@Override
			public void onFail(int code, String errorMsg) {
				loadingDialog.dismiss();
				ToastUtils.showBottom(mActivity, "获取诊疗记录失败，请稍后再试");
			}
		});
	}
}
