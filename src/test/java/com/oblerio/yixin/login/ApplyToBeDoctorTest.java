/*
 * Drives the doctor application from end to end against StandInBackend routes for role types,
 * provinces, cities and the application itself. Each screen the form starts for result is built
 * from its intent with Robolectric, filled in, and answered back to its caller. Nested screens are
 * answered innermost first. loaded, dialogList and find locate lists that have data in them. The
 * tests then check the application request's fields, and that both wait screens ignore the back
 * key and finish only through their button.
 */
package com.oblerio.yixin.login;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.setting.SettingUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.StandInBackend;

/**
 * A signed-in user applies from the settings to become a doctor: the information form with its
 * city, type, title and proof picture, then the wait for authentication. The wait screens can only
 * be left by their button.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyToBeDoctorTest {

    /**
     * Waits until the adapter holds at least one row beyond its header views, then returns the
     * list so that a click can follow straight away.
     */
    private static ListView loaded(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list;
    }

    /**
     * Searches the latest dialog's whole view tree for its list.
     */
    private static ListView dialogList() {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order that returns the first ListView found, or null if there is
     * none. The instanceof test in the loop condition ends the loop at once for views that have no
     * children.
     */
    private static ListView find(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = find(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Gets the result of a screen that the form opened and hands it back. */
    private static void answer(Activity form, Intent request, Activity screen) {
        shadowOf(form).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void aUserAppliesFromTheSettingsAndWaitsForAuthentication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        // Points the app's requests at the backend before anything is sent.
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(app, backend, "13700000019", "沈十四");
        // Role type 1 comes with a single professional title, key 5. These values are what the
        // picks in the dialogs below lead to.
        backend.route("/im/unauthorize/service/queryHospitalMembRoleType", request -> JSON.parseObject(
                "{\"dataList\":[{\"type\":1,\"typeName\":\"临床医生\",\"professionalTypes\":[{\"key\":\"5\",\"value\":\"主治医师\"}]}]}"));
        backend.route("/im/common/dict/queryRegionsForProvince", request -> JSON.parseArray("[{\"regionName\":\"江苏\",\"regionCode\":\"32\"}]"));
        backend.route("/im/common/dict/queryRegionsByParent", request -> JSON.parseArray("[{\"regionName\":\"南京\",\"regionCode\":\"3201\"}]"));
        backend.route("/im/authorize/account/applyHospitalmembByUser", request -> new JSONObject());

        SettingUserActivity settings = Robolectric.buildActivity(SettingUserActivity.class).setup().get();
        // The settings item opens the form with a plain start, not for result.
        settings.findViewById(R.id.apply_to_doc_item).performClick();
        PerfectDocInfoActivity form = Robolectric.buildActivity(PerfectDocInfoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        form.findViewById(R.id.rl_realname).performClick();
        // Each row of the form starts its own screen for result. That screen is built from the
        // intent and answered back once it is filled in.
        Intent nameRequest = shadowOf(form).getNextStartedActivityForResult().intent;
        PerfectDocRealNameActivity name = Robolectric.buildActivity(PerfectDocRealNameActivity.class, nameRequest).setup().get();
        ((EditText) name.findViewById(R.id.et_realname)).setText("沈十四");
        name.findViewById(R.id.tv_commit).performClick();
        answer(form, nameRequest, name);

        form.findViewById(R.id.rl_city).performClick();
        Intent provinceRequest = shadowOf(form).getNextStartedActivityForResult().intent;
        ProvinceListActivity provinces = Robolectric.buildActivity(ProvinceListActivity.class, provinceRequest).setup().get();
        // Picks position 1 of the province list; the city list below is picked at position 0. Each
        // route offers one region.
        loaded(provinces, R.id.province_list).performItemClick(null, 1, 0);
        Intent cityRequest = shadowOf(provinces).getNextStartedActivityForResult().intent;
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, cityRequest).setup().get();
        loaded(cities, R.id.city_list).performItemClick(null, 0, 0);
        // The city goes back to the province screen first and the province screen then answers the
        // form, so the form receives the chosen city.
        answer(provinces, cityRequest, cities);
        answer(form, provinceRequest, provinces);

        ((EditText) form.findViewById(R.id.et_hospital)).setText("鼓楼医院");
        ((EditText) form.findViewById(R.id.et_department_catalog)).setText("内科");
        ((EditText) form.findViewById(R.id.et_department_name)).setText("心内科");
        form.findViewById(R.id.setting_item_doc_type).performClick();
        // The type dialog is waited for. The professional dialog is clicked straight after its row
        // is tapped.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The first type carries type 1 and the first title carries key 5, which become roleType
        // and professionalTitle in the request.
        dialogList().performItemClick(null, 0, 0);
        form.findViewById(R.id.setting_item_doc_professional).performClick();
        dialogList().performItemClick(null, 0, 0);

        // the proof picture, picked from the album and uploaded
        File picture = new File(form.getCacheDir(), "licence.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.activity_create_service_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_picker_album).performClick();
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        ArrayList<String> files = new ArrayList<>();
        files.add(picture.getAbsolutePath());
        ArrayList<String> original = new ArrayList<>();
        original.add("1");
        // Answers the album screen with one file path and a matching list of original flags, one
        // entry per file.
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("upload_file_list", files)
                .putStringArrayListExtra("select_multimedia_is_orignal_list", original));
        ViewGroup images = form.findViewById(R.id.activity_create_service_image_container);
        // Two children in the image container is what the test takes as the picked picture being
        // in place.
        waitFor(() -> images.getChildCount() == 2);

        form.findViewById(R.id.tv_commit_docinfo).performClick();
        // The form finishes after the application has been submitted, so this wait covers the
        // request.
        waitFor(form::isFinishing);

        // The first application request received. get() throws if none was sent.
        JSONObject sent = backend.received().stream().filter(r -> r.path.endsWith("/applyHospitalmembByUser")).findFirst().get().data();
        assertEquals("沈十四", sent.getString("name"));
        // The city's code is sent, not the province's.
        assertEquals("3201", sent.getString("regionCode"));
        assertEquals("鼓楼医院", sent.getString("applyHospitalName"));
        assertEquals("1", sent.getString("roleType"));
        assertEquals("5", sent.getString("professionalTitle"));
        // The picture goes out as a path or name in ext08, which keeps its .png ending.
        assertTrue(sent.getString("ext08").endsWith(".png"));

        // The form opens the wait screen with a plain start, not for result.
        Intent wait = shadowOf(form).getNextStartedActivity();
        assertEquals(BecomeDocWaitAuthenticationActivity.class.getName(), wait.getComponent().getClassName());
        BecomeDocWaitAuthenticationActivity waiting = Robolectric.buildActivity(BecomeDocWaitAuthenticationActivity.class, wait).setup().get();
        AtomicBoolean told = new AtomicBoolean();
        // Registered before the tap, so a broadcast sent by the button is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.set(true);
            }
        }, new IntentFilter("com.oblerio.yixin.apply_hospital_memb_success"));
        // The back key is ignored here.
        waiting.onBackPressed();
        assertFalse(waiting.isFinishing());
        waiting.findViewById(R.id.tv_goto_yuge).performClick();
        // A local broadcast is delivered through the main looper, so it has to be idled before
        // told is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(waiting.isFinishing());
        assertTrue(told.get());
    }

    @Test
    public void theWaitAfterRegisteringADoctorLeadsOnlyToTheHomeScreen() {
        // Built with no intent.
        WaitAuthenticationActivity waiting = Robolectric.buildActivity(WaitAuthenticationActivity.class).setup().get();
        waiting.onBackPressed();
        assertFalse(waiting.isFinishing());

        waiting.findViewById(R.id.tv_goto_yuge).performClick();
        // The button finishes the screen and starts the home screen at once, with no idling
        // needed.
        assertTrue(waiting.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
    }
}
