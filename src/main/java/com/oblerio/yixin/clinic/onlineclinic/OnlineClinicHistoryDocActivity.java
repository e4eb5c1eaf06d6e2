/*
 * Lists a doctor's past online clinic sessions, newest first. onCreate builds the title bar and
 * list, then runs one fetch through fetchOnlineClinicFilter behind the loading dialog. A non-empty
 * result is sorted with dateComparator, loaded into the adapter and passed to the inherited
 * loadPatientDetails.
 */
package com.oblerio.yixin.clinic.onlineclinic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.OnlineClinic;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OnlineClinicHistoryDocActivity extends AbsOnlineClinicDocActivity {
    private ListView mListView;
    private View mNoResult;
    private PatientAdapter mHistoryAdapter;

    /**
     * Orders newest first: the larger parsed time sorts earlier. For example, 2000 ms against 1000
     * ms returns -1, so the 2000 ms entry comes first. Entries with an empty createTime sort after
     * all dated entries and compare equal to each other.
     */
    private Comparator<OnlineClinic> dateComparator = new Comparator<OnlineClinic>() {
        @Override
        public int compare(OnlineClinic lhs, OnlineClinic rhs) {
            return compareByCreateTime(lhs, rhs);
        }

        int compareByCreateTime(OnlineClinic lhs, OnlineClinic rhs) {

            boolean lEmpty = TextUtils.isEmpty(lhs.getCreateTime());
            boolean rEmpty = TextUtils.isEmpty(rhs.getCreateTime());
            if (lEmpty || rEmpty) {
                // Trace: if lhs is empty and rhs is dated, lEmpty is true and rEmpty is false, so
                // it returns 1 and lhs moves after rhs; if both are empty, it returns 0.
                return lEmpty == rEmpty ? 0 : (lEmpty ? 1 : -1);
            }
            long lTime = DateUtils.parseDateTimeMillis(lhs.getCreateTime());
            long rTime = DateUtils.parseDateTimeMillis(rhs.getCreateTime());
            if (lTime > rTime) {
                return -1;
            } else if (lTime < rTime) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_clinic_history_doc);
        initTitleBar();
        initViews();
        loadHistoryClinics();
    }

    private void initTitleBar() {
        // The title bar is only configured here and is not kept in a field.
        TitleBar mTitleBar = new TitleBar(this);
        mTitleBar.setTitle("历史记录");
        mTitleBar.alignTitleLeft();
    }

    private void initViews() {
        mNoResult = findViewById(R.id.iv_no_result);
        mListView = (ListView) findViewById(R.id.list_online_clinic_history_patients);

        mHistoryAdapter = new PatientAdapter(mActivity, mListView);
        mListView.setAdapter(mHistoryAdapter);
    }

    private void loadHistoryClinics() {
        // Shown before the request; both showHistoryClinics and onFail dismiss it.
        loadingDialog.show();

        BusinessLogic.fetchOnlineClinicFilter(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                showHistoryClinics((List<OnlineClinic>) result);
            }

            public void showHistoryClinics(List<OnlineClinic> onlineClinics) {
                loadingDialog.dismiss();
                // An empty result only reveals the placeholder; the list keeps its visibility and
                // any earlier rows.
                if (onlineClinics == null || onlineClinics.isEmpty()) {
                    mNoResult.setVisibility(View.VISIBLE);
                } else {
                    // Sorts the received list in place before it reaches the adapter, so rows
                    // appear in comparator order.
                    Collections.sort(onlineClinics, dateComparator);
                    mHistoryAdapter.clear();
                    mHistoryAdapter.addAll(onlineClinics);
                    // The same sorted list goes to loadPatientDetails together with the adapter it
                    // belongs to.
                    loadPatientDetails(onlineClinics, mHistoryAdapter);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity,
                        TextUtils.isEmpty(msg) ? "查询历史记录失败，请稍后再试" : msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
