/*
 * Lists doctor-sent sign applications with the has-sent status inside the doctor tab screen, and
 * reports list changes to that parent. onCreate shows a loading dialog once, and onResume reloads
 * the list on every resume. The callbacks return early once onDestroy has run. Each record change
 * pushes the row count to the parent's need-confirm label and lowers the parent's all count by
 * one.
 */
package com.oblerio.yixin.clinic.patients;

import android.os.Bundle;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.HospitalMembSign;

import java.util.List;

/**
 * 申请单列表界面
 */
public class ContractApplySendedByDocNeedConfirmingActivity extends BaseContractApplySendedByDocActivity {

    /**
     * Set in onDestroy so that late network callbacks leave the dialog and adapter untouched.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_contract_apply_sended_by_doc);
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        initListView();
        // Shown only on create; reloads triggered by later resumes run without it.
        loadingDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        // Sends 0, 10000 and the has-sent status code as strings, the same arguments the parent's
        // loadCounts uses.
        BusinessLogic.getHospitalMembSigns(String.valueOf(0), String.valueOf(10000), String.valueOf(SignStatusSendedByDoc.HAS_SENDED.getStatus()), new ResultCallback<List<HospitalMembSign>>() {
            @Override
            public void onSuccess(final List<HospitalMembSign> result) {
                if (destroyed) {
                    return;
                }
                loadingDialog.dismiss();
                // A null result keeps existing rows and only shows a toast; an empty result clears
                // them. The empty hint appears only when both the result and the adapter are empty.
                if (result != null && result.isEmpty()) {
                    adapter.clear();
                }
                if (result != null && !result.isEmpty() || adapter.getData() != null && !adapter.getData().isEmpty()) {
                    setNoResultVisible(View.GONE);
                    if (result != null && !result.isEmpty()) {
                        adapter.clear();
                        // A non-empty result replaces every row: 4 results arriving over 6 old
                        // rows leave exactly 4, and the new list then goes to loadUserDetails.
                        adapter.addAll(result);
                        loadUserDetails(result);
                    } else {
                        ToastUtils.showBottom(mActivity, "没有更多签约申请了");
                    }
                } else {
                    setNoResultVisible(View.VISIBLE);
                }
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                if (destroyed) {
                    return;
                }
                // On failure only the dialog closes; the rows and the empty hint stay as they
                // were.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 数据集发生变化
     */
    @Override
    protected void onRecordsChanged() {
        super.onRecordsChanged();
        // The need-confirm label takes the current row count after every change.
        int needConfirmCount = adapter.getData().size();
        ((ContractApplySendedByDocTabActivity) getParent()).setNeedConfirmCount(needConfirmCount);
        // The casts require this activity to run as a tab of ContractApplySendedByDocTabActivity.
        // allCount drops by one per change and stops at zero, so 5 becomes 4 and 0 stays 0.
        // setNeedConfirmCount and setAllCount each rebuild the parent's tabs, so one change can
        // rebuild them twice.
        if (((ContractApplySendedByDocTabActivity) getParent()).allCount > 0) {
            ((ContractApplySendedByDocTabActivity) getParent()).allCount--;
            ((ContractApplySendedByDocTabActivity) getParent()).setAllCount(((ContractApplySendedByDocTabActivity) getParent()).allCount);
        }

    }
}
