/*
 * Tests the add-patient menu. openFromMenu builds SearchPatientActivity, clicks a row, checks the
 * class the started intent targets, and builds that screen from it. The search routes find one
 * account for one keyword and give its gender from a detail map; a phone with no account empties
 * the list and shows the invite row, which starts AddPatientActivity with that phone. The ID-card
 * test grants the camera permission, hands back a scan result the way IDCardScanActivity returns
 * one, and checks the filled form and the send request that asks the found account.
 */
package com.oblerio.yixin.clinic;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.core.idcard.IDCardScanActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;

/**
 * The add-patient menu: searching accounts by name or phone (a phone without an account offers the
 * invitation), and adding a patient from a scanned ID card, whose number gives age and gender and
 * finds the account that is then asked to become the doctor's patient.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndAddPatientTest {

    /** A valid 18-digit number (checksum 7): born 1990-03-07, odd sequence digit = male. */
    private static final String ID_CARD = "110105199003070017";

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000001", "张医生");
        // Only the exact keyword finds account 30001; any other keyword, the phone included, gets
        // an empty dataList.
        backend.route("/im/authorize/account/getRecommendAccount", request -> {
            JSONArray found = new JSONArray();
            if ("赵六".equals(request.data().getString("queryKeyword"))) {
                JSONObject user = new JSONObject();
                user.put("accountId", "30001");
                user.put("accountName", "赵六");
                user.put("accountType", 1);
                found.add(user);
            }
            JSONObject result = new JSONObject();
            result.put("dataList", found);
            return result;
        });
        // Returns a detail keyed by 30001 with gender 2, whatever ids are asked for. The search
        // row must show the gender text expected below.
        backend.route("/im/authorize/account/queryGenAccountDetailForList", request -> {
            JSONObject detail = new JSONObject();
            detail.put("gender", 2);
            return Collections.singletonMap("30001", detail);
        });
        // Only the exact ID_CARD number gets an account; any other number gets null.
        backend.route("/im/authorize/groupChat/queryUserAccountByIdentity", request -> {
            JSONObject user = new JSONObject();
            user.put("accountId", "30002");
            user.put("accountName", "钱七");
            return ID_CARD.equals(request.data().getString("identityNumber")) ? user : null;
        });
        // An empty object answers the patient request as a success.
        backend.route("/im/authorize/request/send", request -> new JSONObject());
    }

    /** Opens the add-patient menu as the patient manager does and taps one of its rows. */
    private static <T extends Activity> T openFromMenu(int row, Class<T> screen) {
        // The started intent is checked against the expected class before it is built, so a row
        // that opens another screen fails on the class name.
        SearchPatientActivity menu = Robolectric.buildActivity(SearchPatientActivity.class).setup().get();
        menu.findViewById(row).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Types the keyword and taps the search icon; the results arrive asynchronously.
     */
    private static void search(SearchPatientByNamePhoneActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.et_search_text)).setText(keyword);
        activity.findViewById(R.id.iv_icon_search).performClick();
    }

    @Test
    public void aNameFindsThePatientAndAnUnknownPhoneOffersTheInvitation() {
        SearchPatientByNamePhoneActivity activity = openFromMenu(
                R.id.activity_search_patient_by_name_phone_layout, SearchPatientByNamePhoneActivity.class);
        RefreshableListView list = activity.findViewById(R.id.list_view_search_patient_result);

        search(activity, "赵六");
        // The adapter of the RefreshableListView is wrapped in a HeaderViewListAdapter, and
        // unwrapping it gives only the result rows. The same adapter instance is read again after
        // the second search.
        ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The gender comes from the detail request made after the search, so the wait needs both
        // the row and its gender text.
        waitFor(() -> rows.getCount() == 1 && "女".equals(
                ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_sex)).getText().toString()));
        View row = rows.getView(0, null, list);
        assertEquals("赵六", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("女", ((TextView) row.findViewById(R.id.tv_sex)).getText().toString());

        search(activity, "13800138000");
        View invite = activity.findViewById(R.id.rl_invite_add_patient);
        waitFor(() -> invite.getVisibility() == View.VISIBLE);
        // The phone finds no account, so the list is empty and only the invite row offers a way
        // forward.
        assertEquals(0, rows.getCount());
        assertEquals("13800138000", ((TextView) activity.findViewById(R.id.tv_phonenum)).getText().toString());
        activity.findViewById(R.id.tv_invite_and_add_patient).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddPatientActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("13800138000", add.getStringExtra("patient_phonenum"));
    }

    @Test
    public void aScannedIdCardFillsTheFormAndAddsTheAccountAsPatient() {
        AddPatientByIdCardActivity activity = openFromMenu(
                R.id.activity_search_patient_idcard_layout, AddPatientByIdCardActivity.class);
        // The camera permission is granted before the click, so the screen can start the scan.
        // Idling then lets the start be posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        activity.findViewById(R.id.activity_add_patient_id_card_layout).performClick();
        ShadowLooper.idleMainLooper();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(IDCardScanActivity.class.getName(), scan.getComponent().getClassName());

        // the camera is a device: its recognised text comes back as the scan screen returns it
        Intent scanned = new Intent().putExtra("cardInfo", "钱七," + ID_CARD);
        // The card info holds the name and the ID number separated by a comma, and the asserts
        // below expect each in its own field.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, scanned);
        EditText name = activity.findViewById(R.id.activity_add_patient_patient_name_edit_text);
        // The number triggers the identity lookup. The extra idle after it lets the answer post to
        // the form before it is read.
        waitFor(() -> backend.received().stream().anyMatch(r -> r.path.endsWith("queryUserAccountByIdentity")));
        ShadowLooper.idleMainLooper();

        assertEquals(ID_CARD, ((TextView) activity.findViewById(R.id.activity_add_patient_id_card_edit_text)).getText().toString());
        assertEquals("钱七", name.getText().toString());
        assertEquals("男", ((TextView) activity.findViewById(R.id.setting_item_patient_gender)
                .findViewById(R.id.setting_item_right_text)).getText().toString());

        activity.findViewById(R.id.activity_add_patient_add).performClick();
        waitFor(() -> backend.received().stream().anyMatch(r -> r.path.endsWith("/request/send")));
        // the loading dialog shows first; the tip with its button follows the answer
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn) != null);

        StandInBackend.Request sent = backend.received().stream().filter(r -> r.path.endsWith("/request/send")).findFirst().get();
        // The target list holds only 30002, the account that the identity lookup returned.
        assertEquals("[\"30002\"]", sent.data().getJSONArray("targetAccountIdList").toJSONString());
        // Confirming the tip that follows the answer must finish the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
