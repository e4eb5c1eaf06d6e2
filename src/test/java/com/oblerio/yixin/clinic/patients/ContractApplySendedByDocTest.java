/*
 * Robolectric tests that drive the doctor's screens for sent contract applications against a
 * shared test backend. setUp points URLConfig at that backend, signs a doctor in and registers
 * three routes: the sign list, the patient details and the removal. The `removed` list ties them
 * together, because the list route stops answering S1 once the removal route has recorded it. Each
 * test opens the tab activity and waits for the background loads. It then withdraws the only row
 * through its confirmation dialog and checks that the backend saw exactly S1 and that the list and
 * the tab counters dropped to zero.
 */
package com.oblerio.yixin.clinic.patients;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * The contract applications that a doctor sent: each row names the patient and its state, and a
 * pending one can be withdrawn, which removes it from the backend and from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractApplySendedByDocTest {

    private StandInBackend backend;
    /**
     * Ids received by the removal route; the list route reads it on every query, so any reload
     * after a withdrawal answers an empty dataList.
     */
    private final List<String> removed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The backend is shared, so the routes are registered again in every setUp; this way the
        // handlers close over this test instance's `removed` list and doctor id.
        backend = StandInBackend.shared();
        // URLConfig.baseUrl is static and must be set before any activity is built, or the
        // screens' requests would not reach the test backend.
        URLConfig.baseUrl = backend.getBaseUrl();
        // The returned id becomes zUserId of the sign, so the application belongs to the signed-in
        // doctor.
        final String doctorId = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000003", "张医生");
        backend.route("/im/authorize/signed/queryHospitalMembSignedList", request -> {
            JSONObject result = new JSONObject();
            List<JSONObject> signs = new ArrayList<>();
            if (!removed.contains("S1")) {
                JSONObject sign = new JSONObject();
                sign.put("signedId", "S1");
                sign.put("aUserId", "30001");
                sign.put("zUserId", doctorId);
                // The HAS_SENDED status is what makes the row show the pending label asserted
                // later and puts it in the pending tab's count.
                sign.put("status", SignStatusSendedByDoc.HAS_SENDED.getStatus());
                // Only the part before the space reaches the row, behind a prefix, as the date
                // assertion in the first test shows.
                sign.put("createTime", "2026-12-01 10:00:00");
                signs.add(sign);
            }
            result.put("dataList", signs);
            return result;
        });
        backend.route("/im/authorize/account/queryGenAccountDetailForList", request -> {
            JSONObject basic = new JSONObject();
            basic.put("accountId", "30001");
            basic.put("accountName", "孙七");
            JSONObject detail = new JSONObject();
            detail.put("basicInfo", basic);
            // The answer maps each account id to its details; the screen fills userInfoMap from
            // it, and the row takes the patient's name from there.
            return Collections.singletonMap("30001", detail);
        });
        backend.route("/im/authorize/signed/removeSignedRecord", request -> {
            removed.add(request.data().getString("signedId"));
            return new JSONObject();
        });
    }

    @Test
    public void aPendingApplicationIsListedAndCanBeWithdrawn() {
        ContractApplySendedByDocTabActivity tabs = Robolectric.buildActivity(ContractApplySendedByDocTabActivity.class).setup().get();
        // The tab host runs each tab as a child activity, and the first tab it shows is the list
        // of all applications.
        AllContractApplySendedByDocActivity all = (AllContractApplySendedByDocActivity) tabs.getCurrentActivity();
        ListView list = all.findViewById(R.id.listview_all_contract_apply);
        // The ListView carries header or footer views, so its adapter is a HeaderViewListAdapter;
        // unwrapping it makes getCount count only data rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Rows and names come from separate requests, so both must have arrived; if the wait
        // checked only the row count, the name assertion could read an empty view.
        waitFor(() -> rows.getCount() == 1 && all.userInfoMap.containsKey("30001"));

        // A null convertView makes the adapter build a fresh row from its current data.
        View row = rows.getView(0, null, list);
        assertEquals("孙七", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("申请日期：2026-12-01", ((TextView) row.findViewById(R.id.tv_contract_date)).getText().toString());
        assertEquals("待确认", ((TextView) row.findViewById(R.id.tv_contract_state)).getText().toString());

        // Withdrawing goes through a confirmation dialog, and the removal request is sent only
        // after its positive button is clicked.
        row.findViewById(R.id.tv_contract_remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // The removal and the reload finish in the background, so the row count is polled rather
        // than read at once.
        waitFor(() -> rows.getCount() == 0);

        // Exactly one element proves that one confirmation sends a single removal request.
        assertEquals(Collections.singletonList("S1"), removed);
        assertEquals(0, rows.getCount());
        // With no rows left, the screen shows its empty-result image.
        assertEquals(View.VISIBLE, all.findViewById(R.id.iv_no_result).getVisibility());
        // The tab activity's counter is updated as well, which shows the child list reports its
        // new count back to the tabs.
        assertTrue(tabs.allCount == 0);
    }

    @Test
    public void aWithdrawalOnThePendingTabCountsDown() {
        ContractApplySendedByDocTabActivity tabs = Robolectric.buildActivity(ContractApplySendedByDocTabActivity.class).setup().get();
        // the tabs are built again with the counts once they load
        waitFor(() -> tabs.needConfirmCount == 1);
        // Tab index 1 is the pending tab, as the cast below requires.
        tabs.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
        ContractApplySendedByDocNeedConfirmingActivity pending = (ContractApplySendedByDocNeedConfirmingActivity) tabs.getCurrentActivity();
        // The pending tab reuses the list id of the all-applications tab.
        ListView list = pending.findViewById(R.id.listview_all_contract_apply);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 1);

        rows.getView(0, null, list).findViewById(R.id.tv_contract_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(() -> rows.getCount() == 0);

        assertEquals(Collections.singletonList("S1"), removed);
        // The counter goes from 1 to 0 after the single withdrawal.
        assertEquals(0, tabs.needConfirmCount);
    }
}
