/*
 * Shows the sign-up applications the doctor sent, inside a parent tab activity that displays
 * counts. Each resume fetches up to 10000 records from offset 0. The callback pushes the record
 * count to the parent tab, then refills the adapter and loads user details, or shows the no-result
 * view. When the base class reports that the records changed, onRecordsChanged recomputes the tab
 * total from the adapter and lowers the parent's pending-confirmation count.
 */
package com.oblerio.yixin.clinic.patients;

import android.os.Bundle;
import android.view.View;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.HospitalMembSign;

import java.util.List;

/**
 * 全部签约申请-已发送
 *
 */
public class AllContractApplySendedByDocActivity extends BaseContractApplySendedByDocActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_contract_apply_sended_by_doc);
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        initListView();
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
        BusinessLogic.getHospitalMembSigns(
                String.valueOf(0),
                String.valueOf(10000),
                null,new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onListLoaded((List<HospitalMembSign>) data);
                    }

                    public void onListLoaded(List<HospitalMembSign> records) {
                        loadingDialog.dismiss();
                        // The tab count is set before any emptiness check, so a null or empty
                        // reply sets the total to 0.
                        updateTabCount(records);
                        adapter.clear();
                        if ((records == null || records.isEmpty())
                                && (adapter.getData() == null || adapter.getData().isEmpty())) {
                            setNoResultVisible(View.VISIBLE);
                            return;
                        } else {
                            setNoResultVisible(View.GONE);
                        }
                        if (records != null && !records.isEmpty()) {
                            adapter.clear();
                            adapter.addAll(records);
                            loadUserDetails(records);
                        } else {
                            ToastUtils.showBottom(mActivity, "没有更多签约申请了");
                        }

                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        // A failed request only closes the dialog, so the tab count and the list
                        // stay as they were.
                        loadingDialog.dismiss();
                    }
                }
        );
    }


    /**
     * Does nothing when ActivityUtils reports no live parent. Otherwise the parent must be a
     * ContractApplySendedByDocTabActivity, or the cast throws.
     */
    private void updateTabCount(List<HospitalMembSign> records) {
        if (ActivityUtils.isActivityExist(getParent())) {
            int count = records == null ? 0 : records.size();
            ((ContractApplySendedByDocTabActivity) getParent()).setAllCount(count);
        }
    }

    @Override
    protected void onRecordsChanged() {
        super.onRecordsChanged();
        // The count comes from the rows the adapter currently holds, not from the last server
        // reply.
        int count = adapter.getData().size();
        ((ContractApplySendedByDocTabActivity) getParent()).setAllCount(count);
        // Lowers the count by one per change and only while it is positive: 3 becomes 2, and 0
        // stays 0, so the pending count never goes negative.
        if (((ContractApplySendedByDocTabActivity) getParent()).needConfirmCount > 0) {
            ((ContractApplySendedByDocTabActivity) getParent()).needConfirmCount--;
            ((ContractApplySendedByDocTabActivity) getParent()).setNeedConfirmCount(((ContractApplySendedByDocTabActivity) getParent()).needConfirmCount);
        }
    }
}
