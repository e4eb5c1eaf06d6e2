/*
 * Fetches follow-up records for the signId that the base class passes to loadSignData. It shows
 * only those of recordType 1 whose target is the account stored in SessionStore. Records are added
 * in the order returned, without renumbering.
 */
package com.oblerio.yixin.clinic.patients;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.TraceSign;

import java.util.ArrayList;
import java.util.List;

public class TraceSignedListUserActivity extends BaseTraceTreatListUserActivity {
    @Override
    protected void loadSignData(String signId) {
        BusinessLogic.getCheckinRecords(signId, "0", "10000", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                showTraceList((List<TraceSign>) data);
            }

            private void showTraceList(List<TraceSign> traceSigns) {
                loadingDialog.dismiss();
                // Cleared first so an empty or fully filtered result shows no stale rows.
                adapter.clear();
                if (traceSigns == null || traceSigns.isEmpty()) {
                    ToastUtils.showBottom(mActivity, "暂无随访记录");
                    return;
                }
                // Keep only follow-up records that belong to the logged-in user
                List<TraceSign> filteredTraceSigns = new ArrayList<>();
                for (TraceSign traceSign : traceSigns) {
                    // Matching uses the stored session account, not an id from the launching
                    // intent.
                    if (traceSign.getRecordType() == 1 && SessionStore.getAccountId(mActivity).equals(traceSign.getTargetUserId())) {
                        filteredTraceSigns.add(traceSign);
                    }
                }
                if (filteredTraceSigns.isEmpty()) {
                    ToastUtils.showBottom(mActivity, "暂无随访记录");
                    return;
                }
                adapter.addAll(filteredTraceSigns);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // A failure also dismisses the loading dialog before the message is shown.
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "获取随访记录失败，请稍后再试");
            }
        });
    }
}
