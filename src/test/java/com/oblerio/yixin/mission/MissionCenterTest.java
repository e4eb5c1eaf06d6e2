package com.oblerio.yixin.mission;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.utils.PrefCipher;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.MissionType;
import com.oblerio.yixin.core.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;

/**
 * The mission centre with its scores and missions, the score list, and signing in face to face by
 * scanning a doctor's code, with the records of those sign-ins. The task service's requests reach
 * the server setting like the others.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionCenterTest {

    private StandInBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, backend, "13300000016", "郑十");
        // An empty reply keeps the screens' trace uploads from failing; the third test reads these
        // requests back from backend.received().
        backend.route("/hs/taskIntegral/uploadTaskTrace", request -> new JSONObject());
    }

    /**
     * Reads the text of a TextView found by id inside a row view; the cast fails if the id names
     * some other kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCentreShowsScoresAndMissionsAndTheScoreListItsRecords() {
        // One daily and one normal task, with the daily list first, so adapter row 0 should be the
        // daily task and row 1 the normal one; both scores come as strings.
        backend.route("/hs/taskIntegral/queryTaskList", request -> JSON.parseObject("{\"dailyIntegral\":\"5\",\"totalIntegral\":\"120\","
                + "\"dailyTaskList\":[{\"taskName\":\"阅读文章\",\"taskStatusName\":\"已完成\",\"taskDescription\":[\"每篇1分\"]}],"
                + "\"normalTaskList\":[{\"taskName\":\"完善资料\",\"taskStatusName\":\"去完成\",\"taskDescription\":[]}]}"));
        backend.route("/hs/productOrder/getIntegralDetailPageList", request -> JSON.parseObject(
                "{\"dataList\":[{\"modelTypeName\":\"每日任务\",\"description\":\"阅读文章\",\"displayAmount\":\"+5\",\"createTimeMi\":\"12-15 09:00\"}]}"));
        MissionCenterActivity centre = Robolectric.buildActivity(MissionCenterActivity.class).setup().get();
        TextView total = centre.findViewById(R.id.mission_center_total_score);
        // The wait ends once the total shows 120, and today's score from the same reply is then
        // checked without waiting.
        waitFor(() -> "120".equals(total.getText().toString()));

        assertEquals("5", ((TextView) centre.findViewById(R.id.mission_center_totay_score)).getText().toString());
        ListView list = centre.findViewById(R.id.mission_center_list_view);
        // Idles the main looper so the list lays out its children before its child count is read.
        ShadowLooper.idleMainLooper();
        assertTrue(list.getChildCount() > 1);
        // Rows are built straight from the adapter with no convertView, whatever the list itself
        // has laid out.
        View daily = list.getAdapter().getView(0, null, list);
        View normal = list.getAdapter().getView(1, null, list);
        assertEquals("阅读文章", text(daily, R.id.activity_mission_center_item_title));
        assertEquals(MissionType.DAILY.getName(), text(daily, R.id.activity_mission_center_item_section_name));
        assertEquals("完善资料", text(normal, R.id.activity_mission_center_item_title));
        assertEquals(MissionType.NORMAL.getName(), text(normal, R.id.activity_mission_center_item_section_name));

        centre.findViewById(R.id.mission_score_list).performClick();
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertEquals(MissionScoreListActivity.class.getName(), open.getComponent().getClassName());
        MissionScoreListActivity scores = Robolectric.buildActivity(MissionScoreListActivity.class, open).setup().get();
        ListView records = scores.findViewById(R.id.mission_score_list_view);
        // The score list may carry header and footer views, so the wait needs more adapter items
        // than those, and the first data row sits at index getHeaderViewsCount().
        waitFor(() -> records.getAdapter().getCount() > records.getHeaderViewsCount() + records.getFooterViewsCount());
        View row = records.getAdapter().getView(records.getHeaderViewsCount(), null, records);
        // The name cell joins the record's type name and its description with a full-width colon.
        assertEquals("每日任务：阅读文章", text(row, R.id.mission_score_list_item_name));
        assertEquals("+5", text(row, R.id.mission_score_list_item_score));
    }

    @Test
    public void theNoMissionPictureGoesWhenMissionsArriveOnReturn() {
        // This reply has scores but no task lists, after which the container is expected to hold
        // exactly one child.
        backend.route("/hs/taskIntegral/queryTaskList", request -> JSON.parseObject("{\"dailyIntegral\":\"0\",\"totalIntegral\":\"0\"}"));
        MissionCenterActivity centre = Robolectric.buildActivity(MissionCenterActivity.class).setup().get();
        FrameLayout container = centre.findViewById(R.id.mission_center_container);
        waitFor(() -> container.getChildCount() == 1);

        // The route is swapped before the return to the centre, so the reload that follows a
        // RESULT_OK from the face-to-face screen gets a normal task.
        backend.route("/hs/taskIntegral/queryTaskList", request -> JSON.parseObject("{\"dailyIntegral\":\"1\",\"totalIntegral\":\"1\","
                + "\"normalTaskList\":[{\"taskName\":\"完善资料\",\"taskStatusName\":\"去完成\",\"taskDescription\":[]}]}"));
        centre.findViewById(R.id.mission_center_face_to_face).performClick();
        // Hands the centre's own result request back with RESULT_OK and no data, as if the
        // face-to-face screen had finished.
        shadowOf(centre).receiveResult(shadowOf(centre).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        TextView total = centre.findViewById(R.id.mission_center_total_score);
        waitFor(() -> "1".equals(total.getText().toString()));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aUserSignsInByScanningTheDoctorsCodeAndSeesTheRecord() throws Exception {
        // Stores the signed-in account as a USER-type account and re-reads the app's account
        // flags, so the face-to-face screen treats the session as a user's.
        UserInfo self = new UserInfo();
        self.setAccountId(com.oblerio.yixin.common.SessionStore.getAccountId(app));
        self.setAccountType(AccountType.USER.ordinal());
        BusinessLogic.saveUserInfo(self);
        ((YixinApplication) app).initAccountFlags();
        long now = System.currentTimeMillis();
        // Qualification answers status 1, the address lookup gives the text the screen must show,
        // and the server time is now, so the code's timestamp is judged against it.
        backend.route("/hs/taskIntegral/checkSignQualification", request -> JSON.parseObject("{\"status\":1}"));
        backend.route("/gaode/getAddress", request -> JSON.parseObject("{\"address\":\"海淀区中关村大街1号\"}"));
        backend.route("/im/unauthorize/service/inspectServerTime", request -> JSON.parseObject("{\"timestamp\":" + now + "}"));
        backend.route("/hs/taskIntegral/querySignHistoryList", request -> JSON.parseObject(
                "{\"dataList\":[{\"title\":\"周医生\",\"datetime\":\"2026-12-15 09:00\",\"address\":\"海淀区中关村大街1号\"}]}"));
        // Location and camera permissions are granted up front and a last known GPS fix is set, so
        // the screen can read a position and look up its address without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9833);
        here.setLongitude(116.3167);
        here.setAccuracy(20);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        FaceToFaceActivity activity = Robolectric.buildActivity(FaceToFaceActivity.class).setup().get();
        TextView address = activity.findViewById(R.id.activity_face_to_face_address);
        waitFor(() -> "海淀区中关村大街1号".equals(address.getText().toString()));
        activity.findViewById(R.id.activity_face_to_face_image_container).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;

        // the doctor's code: a moment ago, about 50 m away
        String code = PrefCipher.encrypt("{\"timestamp\":" + (now - 60000) + ",\"longitude\":116.3171,\"latitude\":39.9836,\"accountId\":\"20001\"}");
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
        waitFor(() -> "签到成功".equals(latestToast()));

        assertEquals("签到成功", latestToast());
        // Other uploads to this route may lack a doctor account in their first event's extData, so
        // only the first upload that has one is taken.
        JSONObject event = backend.received().stream().filter(r -> r.path.equals("/hs/taskIntegral/uploadTaskTrace"))
                .map(r -> r.data().getJSONArray("eventDtoList").getJSONObject(0))
                .filter(e -> e.getString("extData") != null && e.getString("extData").contains("doctorAccountId")).findFirst().get();
        assertEquals("20001", JSON.parseObject(event.getString("extData")).getString("doctorAccountId"));
        // The event's location is the code's longitude, then its latitude, not the device's own
        // fix.
        assertEquals("116.3171,39.9836", event.getString("location"));

        // After the success toast the screen has started the records page, and that intent is
        // reused to build it.
        Intent recordsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceToFaceRecordActivity.class.getName(), recordsIntent.getComponent().getClassName());
        FaceToFaceRecordActivity records = Robolectric.buildActivity(FaceToFaceRecordActivity.class, recordsIntent).setup().get();
        ListView list = records.findViewById(R.id.face_to_face_record_list_view);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("周医生", text(row, R.id.signed_record_item_name));
        assertEquals("海淀区中关村大街1号", text(row, R.id.signed_record_item_address));
    }
}
