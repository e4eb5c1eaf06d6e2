/*
 * Lists the sign applications that the user still has to confirm, fetched as records with status
 * HAS_SENDED. The layout, loading dialog and list come from onCreate, and the data is reloaded on
 * every onResume. A successful load replaces the adapter's contents, then loads doctor info and
 * broadcasts that the query finished.
 */
package com.oblerio.yixin.clinic.patients;

import android.os.Bundle;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.PatientSign;

import java.util.List;

public class ContractApplyReceivedByUserNeedConfirmingActivity extends BaseContractApplyReceivedByUserActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout replaces whatever the base class's onCreate may have set, before the list is
        // initialised against it.
        this.setContentView(R.layout.activity_all_contract_apply_sended_by_doc);

        this.loadingDialog = LoadingDialog.create(this.mActivity);
        this.loadingDialog.setCancelable(true);

        this.initListView();
        this.loadingDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the list after the user returns from another screen.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void loadData() {
        // The first two arguments are 0 and 500, and the third is the HAS_SENDED status code; all
        // three are passed as strings.
        BusinessLogic.getPatientSignRecords(String.valueOf(0), String.valueOf(500), String.valueOf(SignStatusSendedByDoc.HAS_SENDED.getStatus()), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onLoaded((List) result);
            }

            public void onLoaded(List<PatientSign> data) {
                loadingDialog.dismiss();
                // The empty state appears only when both the new result and the current list are
                // empty. A non-empty result replaces the list. An empty result over an existing
                // list keeps the old rows and shows a toast instead.
                if ((data == null || data.isEmpty()) && (adapter.getData() == null || adapter.getData().isEmpty())) {
                    setNoResultVisibility(View.VISIBLE);
                } else {
                    setNoResultVisibility(View.GONE);
                    if (data != null && !data.isEmpty()) {
                        adapter.clear();
                        adapter.addAll(data);

                        loadDoctorInfo(data);
                        broadcastQueryFinished();
                    } else {
                        ToastUtils.showBottom(mActivity, "没有更多签约申请了");
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
                loadingDialog.dismiss();
            }
        });
    }
}
