/*
 * Exercises a doctor's recovery plan templates as opened from the landing page. setUp routes four
 * paths: the list holds plan 1, owned by id 0, and plan 7, owned by the signed-in doctor. The
 * detail call echoes back whatever id it is asked for, and the modify and delete calls record what
 * they received in two lists. openFromLandingPage waits for both plans to load before any test
 * works the list. A test can register extra routes before that, as the shortcut test does so the
 * screen takes its title from the synced shortcut.
 */
package com.oblerio.yixin.recoveryplan;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTaskTest;
import com.oblerio.yixin.core.BusinessLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * A doctor's recovery plan templates from the landing page, under the shortcut's name: the system's
 * and the doctor's own;
 * an own plan's detail renames it, and a long press deletes it. The stand-in keeps the plans.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryPlanTest {

    private StandInBackend backend;
    /**
     * The signed-in doctor's id, parsed from the string signIn returns; plan 7 uses it as owner,
     * which marks it as the doctor's own.
     */
    private int doctorId;
    /**
     * Each entry is "id:name" from a modify request; synchronized because the route handlers fill
     * it while the test thread polls it.
     */
    private final List<String> renamed = Collections.synchronizedList(new ArrayList<>());
    private final List<String> deleted = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        doctorId = Integer.parseInt(TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000013", "张医生"));
        backend.route("/im/authorize/hospitalmemb/queryAllRecoveryPlan", request -> {
            JSONObject result = new JSONObject();
            result.put("dataList", new JSONArray(Arrays.asList(plan(1, 0, "骨折康复"), plan(7, doctorId, "我的术后康复"))));
            return result;
        });
        backend.route("/im/authorize/hospitalmemb/queryRecoveryPlanDetail", request ->
                plan(Integer.parseInt(request.data().getString("id")), doctorId, "我的术后康复"));
        backend.route("/im/authorize/hospitalmemb/modifyRecoveryPlan", request -> {
            renamed.add(request.data().getString("id") + ":" + request.data().getString("name"));
            return new JSONObject();
        });
        backend.route("/im/authorize/hospitalmemb/deleteRecoveryPlan", request -> {
            deleted.add(request.data().getString("id"));
            return new JSONObject();
        });
    }

    private static JSONObject plan(int id, int ownerId, String name) {
        JSONObject plan = new JSONObject();
        plan.put("id", id);
        plan.put("ownerId", ownerId);
        plan.put("name", name);
        // An empty default item list keeps the detail screen down to the plan's name.
        plan.put("defaultItemList", new JSONArray());
        return plan;
    }

    private static RecoveryPlanActivity openFromLandingPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecoveryPlanActivity.class);
        // The entry extra tells the screen it was opened from the landing page.
        intent.putExtra("from_which_entry_activity", "from_landing_page_activity");
        RecoveryPlanActivity plans = Robolectric.buildActivity(RecoveryPlanActivity.class, intent).setup().get();
        ListView list = plans.findViewById(R.id.activity_recovery_plan_list_view);
        // Two adapter rows show that both plans from queryAllRecoveryPlan have been loaded.
        waitFor(() -> list.getAdapter().getCount() == 2);
        return plans;
    }

    @Test
    public void thePlansAreShownUnderTheShortcutsName() throws Exception {
        // the landing page keeps its shortcuts, whose name titles the screen
        backend.route("/im/authorize/account/queryLandingpageShortcutGroup", request -> JSONObject.parseObject(
                "{\"groups\":[{\"groupId\":1,\"groupName\":\"常用\",\"shortcutList\":["
                        + "{\"id\":31,\"name\":\"康复计划\",\"url\":\"kangfujihua\",\"ext01\":\"1\",\"mainOrder\":0}]}]}"));
        AtomicReference<Object> synced = new AtomicReference<>();
        // Syncs the shortcuts from the route just registered and blocks on the callback, so they
        // are stored before the screen reads its title.
        BusinessLogic.syncLandingPageShortcuts(AbsAsyncTaskTest.keeping(synced));
        AbsAsyncTaskTest.await(synced);

        RecoveryPlanActivity plans = openFromLandingPage();
        // Runs pending main-thread work, including layout, so the width and height checks see
        // measured views.
        ShadowLooper.idleMainLooper();
        TextView title = plans.findViewById(R.id.view_title_bar_title_text);
        assertEquals("康复计划", title.getText().toString());
        assertTrue(title.getWidth() > 0);
        ListView list = plans.findViewById(R.id.activity_recovery_plan_list_view);
        // Counts laid-out child views rather than adapter rows, so both plans must actually be
        // drawn.
        assertEquals(2, list.getChildCount());
        TextView own = list.getChildAt(1).findViewById(R.id.activity_recovery_plan_item_name);
        assertEquals("我的术后康复", own.getText().toString());
        assertTrue(own.getHeight() > 0);
    }

    @Test
    public void anOwnPlanIsRenamedInItsDetail() {
        RecoveryPlanActivity plans = openFromLandingPage();
        ListView list = plans.findViewById(R.id.activity_recovery_plan_list_view);
        assertEquals("我的术后康复", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.activity_recovery_plan_item_name)).getText().toString());

        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(plans).getNextStartedActivity();
        // The detail is told it was opened from the doctor's own plans, which lets it edit the
        // name.
        assertEquals("from_my_recovery_plan_activity", open.getStringExtra("from_which_activity"));
        RecoveryPlanDetailActivity detail = Robolectric.buildActivity(RecoveryPlanDetailActivity.class, open).setup().get();
        EditText name = detail.findViewById(R.id.et_recovery_plan_name);
        // The name field fills in only after queryRecoveryPlanDetail answers.
        waitFor(() -> "我的术后康复".equals(name.getText().toString()));

        name.setText("膝关节术后康复");
        detail.findViewById(R.id.tv_save_plan_name).performClick();
        // The toast follows the server's answer, so the test waits for both the recorded request
        // and the toast.
        waitFor(() -> !renamed.isEmpty() && ShadowToast.getLatestToast() != null);
        // Exactly one modify request, carrying id 7 and the new name.
        assertEquals(Collections.singletonList("7:膝关节术后康复"), renamed);
        assertEquals("康复计划名称修改成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void anOwnPlanIsDeletedButNotASystemOne() {
        RecoveryPlanActivity plans = openFromLandingPage();
        ListView list = plans.findViewById(R.id.activity_recovery_plan_list_view);

        // A baseline count, so the next assert can show that long-pressing the system plan opens
        // no new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Position 0 is plan 1, owned by id 0 rather than by the doctor.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // a system template asks nothing
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // Only after the confirmation's positive button is deleteRecoveryPlan sent, with id 7.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(() -> !deleted.isEmpty());
        // Lets the list redraw after the delete answers, before its rows are read.
        ShadowLooper.idleMainLooper();

        assertEquals(Collections.singletonList("7"), deleted);
        // the doctor's plans group keeps its placeholder
        assertEquals("暂无康复计划方案", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.activity_recovery_plan_item_name)).getText().toString());
    }
}
