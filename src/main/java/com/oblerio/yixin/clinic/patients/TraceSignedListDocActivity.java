/*
 * Loads the follow-up list for the signId held by the base class and keeps only records of
 * recordType 1 whose target user matches accountId. It numbers those with setSeqNumbers before
 * filling the adapter. The tab host calls onIntentSelected after a record is created, which
 * reloads the whole list.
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

public class TraceSignedListDocActivity extends BaseTraceTreatListDocActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadData() {
        BusinessLogic.getCheckinRecords(this.signId, "0", "10000", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                showTraceList((List<TraceSign>) data);
            }

            private void showTraceList(List<TraceSign> traceSigns) {
                loadingDialog.dismiss();
                // Clearing before the checks means an empty or fully filtered result shows an
                // empty list rather than stale rows.
                adapter.clear();
                if (traceSigns == null || traceSigns.isEmpty()) {
                    ToastUtils.showBottom(mActivity, "暂无随访记录");
                    return;
                }
                // Keep only follow-up records that belong to the current patient
                List<TraceSign> filteredTraceSigns = new ArrayList<>();
                for (TraceSign traceSign : traceSigns) {
                    // A null or empty accountId matches nothing, so in that case the list stays
                    // empty.
                    if (traceSign.getRecordType() == 1 && !TextUtils.isEmpty(accountId) && accountId.equals(traceSign.getTargetUserId())) {
                        filteredTraceSigns.add(traceSign);
                    }
                }
                if (filteredTraceSigns.isEmpty()) {
                    ToastUtils.showBottom(mActivity, "暂无随访记录");
                    return;
                }
                adapter.addAll(setSeqNumbers(filteredTraceSigns));
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // The loading dialog is dismissed on failure as well as on success.
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, "获取随访记录失败，请稍后再试");
            }
        });
    }

    @Override
    public void onIntentSelected(Intent intent) {
        // The passed intent is not read; any selection triggers a full reload.
        loadData();
    }
}
