/*
 * Tests the care plan screens of a care helper chat against StandInBackend routes. setUp signs in
 * and routes four plan endpoints. The plan detail answers with the current planName, renames store
 * into planName, check-ins are recorded in confirms, and the confirm list starts empty. Each test
 * opens the detail through openDetail, then walks to the edit screen or to the daily check-in
 * screen. Some tests reroute the detail query after the detail has loaded so that only the
 * editor's load sees the new answer. Results are awaited with waitFor because the requests answer
 * off the test thread.
 */
package com.oblerio.yixin.recoveryplan;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.component.calendarview.MonthDateView;
import com.oblerio.yixin.core.model.RecoveryPlanItemDelayType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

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
 * A care plan of a care helper chat: its detail lists the reminders, the edit screen renames the
 * plan on the server, and a daily reminder is checked in for today on its calendar. The stand-in
 * keeps the plan's name and its check-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CarePlanTest {

    private StandInBackend backend;
    private String creatorId;
    /**
     * planName is written by the rename handler on the backend's thread and read by the test,
     * hence volatile.
     */
    private volatile String planName = "术后护理";
    /**
     * Each check-in is recorded as "itemInstId@confirmTime" from the request.
     */
    private final List<String> confirms = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        creatorId = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000010", "周护士");
        // The plan query returns one daily reminder, itemInstId 11, alongside the plan's current
        // name and the requested sessionId.
        backend.route("/im/authorize/hospitalmemb/queryRecoveryInst", request -> {
            JSONObject item = new JSONObject();
            item.put("itemId", 1);
            item.put("itemInstId", 11);
            item.put("delayType", RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY.getValue());
            item.put("delayCount", 480);
            item.put("alertContent", "测量体温");
            item.put("alertType", com.oblerio.yixin.core.model.RecoveryPlanItemAlertType.ALERT_TYPE_CARE_REMIND.getValue());
            JSONObject plan = new JSONObject();
            plan.put("id", 5);
            plan.put("sessionId", request.data().getString("sessionId"));
            plan.put("name", planName);
            plan.put("defaultItemList", new JSONArray(Collections.singletonList(item)));
            return plan;
        });
        // The new name arrives in the request's ext03 field and is stored, so later plan queries
        // return it.
        backend.route("/im/authorize/hospitalmemb/modifyRecoveryPlanInstName", request -> {
            planName = request.data().getString("ext03");
            return new JSONObject();
        });
        // No earlier check-ins exist.
        backend.route("/im/authorize/hospitalmemb/queryPlanConfirms", request -> {
            JSONObject result = new JSONObject();
            result.put("dataList", new JSONArray());
            return result;
        });
        // The check-in is recorded and its confirmTime is echoed back.
        backend.route("/im/authorize/hospitalmemb/confirmPlan", request -> {
            confirms.add(request.data().getString("itemInstId") + "@" + request.data().getString("confirmTime"));
            JSONObject confirm = new JSONObject();
            confirm.put("confirmTime", request.data().getString("confirmTime"));
            return confirm;
        });
    }

    /** Opens the plan's detail as the care helper chat does. */
    private CarePlanDetailActivity openDetail() {
        // The detail is opened with the extras the chat supplies: session, creation time and
        // creator.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarePlanDetailActivity.class);
        intent.putExtra("plan_sessionid", "CARE-1");
        // The plan is made to look created three days earlier: 3 * 24 * 3600 * 1000 = 259,200,000
        // ms before now.
        intent.putExtra("plan_createtime", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        intent.putExtra("plan_creator", creatorId);
        CarePlanDetailActivity detail = Robolectric.buildActivity(CarePlanDetailActivity.class, intent).setup().get();
        ListView daily = detail.findViewById(R.id.activity_care_plan_daily_item_list_view);
        // Three rows means the header, the single daily reminder and the footer are shown.
        waitFor(() -> daily.getAdapter().getCount() == 3);
        return detail;
    }

    @Test
    public void thePlanIsShownAndRenamed() {
        CarePlanDetailActivity detail = openDetail();
        ListView daily = detail.findViewById(R.id.activity_care_plan_daily_item_list_view);
        // header, the daily reminder, footer
        assertEquals(3, daily.getAdapter().getCount());
        assertEquals("测量体温", ((TextView) daily.getAdapter().getView(1, null, daily)
                .findViewById(R.id.tv_recovery_plan_item_remind_tips)).getText().toString());
        assertEquals("术后护理", ((TextView) detail.findViewById(R.id.tv_care_plan_name)).getText().toString());

        // The title bar's right button opens the edit screen.
        detail.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        CarePlanEditActivity editor = Robolectric.buildActivity(CarePlanEditActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.et_care_plan_name);
        // Waits until the editor has loaded the plan and filled in its current name.
        waitFor(() -> "术后护理".equals(name.getText().toString()));
        name.setText("康复护理");
        editor.findViewById(R.id.tv_save_plan_name).performClick();
        // The editor reports RESULT_OK once the rename request succeeds.
        waitFor(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK);

        // The server received the new name.
        assertEquals("康复护理", planName);
        assertEquals("康复护理", shadowOf(editor).getResultIntent().getStringExtra("recoveryplanname"));
        // The editor's result is delivered to the detail, as it would be on returning to it.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitFor(() -> "康复护理".equals(((TextView) detail.findViewById(R.id.tv_care_plan_name)).getText().toString()));
        assertEquals("康复护理", ((TextView) detail.findViewById(R.id.tv_care_plan_name)).getText().toString());
    }

    /** Whether the list's first row below its header shows the reminder text. */
    private static boolean shows(ListView list, String text) {
        // Child 0 is the header, so child 1 is the first reminder row. At least two children must
        // be laid out before the check can pass.
        return list.getChildCount() > 1 && text.equals(((TextView) list.getChildAt(1)
                .findViewById(R.id.tv_recovery_plan_item_remind_tips)).getText().toString());
    }

    @Test
    public void aRemindedOneTimeReminderCannotBeDeleted() {
        CarePlanDetailActivity detail = openDetail();
        // The edit screen is asked for here but not built until later, so the rerouted detail
        // query below is the one it loads.
        detail.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        backend.route("/im/authorize/hospitalmemb/queryRecoveryInst", request -> {
            JSONArray items = new JSONArray();
            // For i = 0 the item is daily with itemInstId 11. For i = 1 and 2 the items are
            // one-time, with itemInstIds 12 and 13. Only i = 2, 翻身2, has confirmStatus 1.
            for (int i = 0; i < 3; i++) {
                JSONObject item = new JSONObject();
                item.put("itemInstId", 11 + i);
                item.put("delayType", (i == 0 ? RecoveryPlanItemDelayType.DELAY_TYPE_EVERYDAY
                        : RecoveryPlanItemDelayType.DELAY_TYPE_MINUTE).getValue());
                item.put("delayCount", 29000000 + i);
                item.put("confirmStatus", i == 2 ? 1 : 0);
                item.put("alertContent", "翻身" + i);
                item.put("alertType", com.oblerio.yixin.core.model.RecoveryPlanItemAlertType.ALERT_TYPE_CARE_REMIND.getValue());
                items.add(item);
            }
            JSONObject plan = new JSONObject();
            plan.put("id", 5);
            plan.put("name", planName);
            plan.put("defaultItemList", items);
            return plan;
        });
        backend.route("/im/authorize/hospitalmemb/deleteRecoveryPlanInst", request -> new JSONObject());
        CarePlanEditActivity editor = Robolectric.buildActivity(CarePlanEditActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView oneTime = editor.findViewById(R.id.activity_care_plan_fixedtime_item_list_view);
        // The one-time list shows four rows (header, 翻身1, 翻身2, footer) with 翻身1 first. The daily
        // item is not in this list.
        waitFor(() -> oneTime.getAdapter().getCount() == 4 && shows(oneTime, "翻身1"));

        // delete the first one-time reminder; the reminded one moves up into its row
        oneTime.getChildAt(1).findViewById(R.id.iv_recovery_plan_item_marking).performClick();
        // The positive button of the confirm dialog carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // After the delete the list has three rows, and 翻身2 has moved into the first row.
        waitFor(() -> oneTime.getAdapter().getCount() == 3 && shows(oneTime, "翻身2"));
        // The current latest dialog is kept so that any new dialog can be detected.
        Dialog before = ShadowDialog.getLatestDialog();
        oneTime.getChildAt(1).findViewById(R.id.iv_recovery_plan_item_marking).performClick();

        // No new dialog appeared, so deleting the reminded item was not offered.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPlanWhoseDetailFailedToLoadIsNotRenamed() {
        CarePlanDetailActivity detail = openDetail();
        detail.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        // Only the editor's load fails; the detail loaded before this route was set.
        backend.route("/im/authorize/hospitalmemb/queryRecoveryInst", request -> {
            throw new StandInBackend.Failure(1, "服务器繁忙");
        });
        CarePlanEditActivity editor = Robolectric.buildActivity(CarePlanEditActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The editor shows a toast when its load fails.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        ((EditText) editor.findViewById(R.id.et_care_plan_name)).setText("康复护理");
        editor.findViewById(R.id.tv_save_plan_name).performClick();

        // The save is refused with the toast saying the plan detail is empty.
        assertEquals("护理计划详情为空", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // No rename reached the server.
        assertEquals("术后护理", planName);
    }

    @Test
    public void aDailyReminderIsCheckedInForToday() {
        CarePlanDetailActivity detail = openDetail();
        ListView daily = detail.findViewById(R.id.activity_care_plan_daily_item_list_view);
        // Position 1 is the daily reminder just under the header. No view is passed for the click.
        daily.performItemClick(null, 1, 1);
        Intent open = shadowOf(detail).getNextStartedActivity();
        // The check-in screen is opened for item 11.
        assertEquals(11, open.getIntExtra("itemInstId", -1));
        CarePlanDailyConfirmActivity confirm = Robolectric.buildActivity(CarePlanDailyConfirmActivity.class, open).setup().get();
        // Waits until the check-in screen has asked for earlier check-ins.
        waitFor(() -> backend.received().stream().anyMatch(r -> r.path.endsWith("/queryPlanConfirms")));
        // Idling delivers that answer to the screen.
        ShadowLooper.idleMainLooper();

        // the calendar lays out its days when drawn; tap today's cell
        MonthDateView month = confirm.findViewById(R.id.monthDateView);
        // The calendar is measured at 700 by 600 px so that each cell is 100 px square.
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        month.layout(0, 0, 700, 600);
        month.draw(new Canvas(Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888)));
        Calendar today = Calendar.getInstance();
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts Sunday as 1, so first.get(Calendar.DAY_OF_WEEK) - 1 is the first
        // day's column in a grid that starts on Sunday. For a month that starts on a Wednesday (4)
        // with today being the 10th, cell = 9 + 3 = 12, which is column 5, row 1.
        int cell = today.get(Calendar.DAY_OF_MONTH) - 1 + first.get(Calendar.DAY_OF_WEEK) - 1;
        // seven columns of 100 px and six rows of 100 px
        float x = (cell % 7) * 100 + 50;
        float y = (cell / 7) * 100 + 50;
        // A down event and an up event 5 ms apart at the same point make a tap.
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, x, y, 0));
        // Tapping the day opens a confirm dialog, and its positive button sends the check-in.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // Waits for the check-in request and for the toast that follows it.
        waitFor(() -> !confirms.isEmpty() && ShadowToast.getLatestToast() != null);

        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Exactly one check-in was sent: item 11, dated today at midnight.
        assertEquals(Collections.singletonList("11@" + day + " 00:00:00"), confirms);
        // The toast reports a successful check-in.
        assertEquals("打卡成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
