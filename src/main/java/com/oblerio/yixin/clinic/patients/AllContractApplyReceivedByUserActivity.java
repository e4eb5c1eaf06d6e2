/*
 * Lists the sign-up applications the user received, and fetches them again on each resume.
 * onCreate builds the list and shows a cancelable loading dialog. onResume then calls loadData,
 * which asks BusinessLogic for records from offset 0 with a limit of 500. Its callback either
 * shows the no-result view, or replaces the adapter contents and loads doctor info, or keeps the
 * old rows and shows a toast.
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

/**
 * 用户收到的签约申请-全部
 */
public class AllContractApplyReceivedByUserActivity extends BaseContractApplyReceivedByUserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_contract_apply_sended_by_doc);

        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        initListView();
        // The dialog is shown here but is dismissed only in loadData's callbacks, which run after
        // onResume starts the first fetch.
        loadingDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        BusinessLogic.getPatientSignRecords(
                String.valueOf(0),
                String.valueOf(500),
                null,new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onListLoaded((List<PatientSign>) data);
                    }

                    public void onListLoaded(List<PatientSign> records) {
                        loadingDialog.dismiss();
                        // The no-result view appears only when both the new reply and the current
                        // list are empty. For example, an empty reply on a later resume while old
                        // rows are shown keeps those rows and shows the toast instead.
                        if ((records == null || records.isEmpty())
                                && (adapter.getData() == null || adapter.getData().isEmpty())) {
                            setNoResultVisibility(View.VISIBLE);
                            return;
                        } else {
                            setNoResultVisibility(View.GONE);
                        }
                        if (records != null && !records.isEmpty()) {
                            adapter.clear();
                            adapter.addAll(records);
                            loadDoctorInfo(records);
                        } else {
                            ToastUtils.showBottom(mActivity, "没有更多签约申请了");
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        // On failure only the dialog is closed, so the list keeps whatever it
                        // showed before.
                        loadingDialog.dismiss();
                    }
                }

        );
    }

}
