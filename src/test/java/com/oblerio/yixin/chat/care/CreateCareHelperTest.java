/*
 * Covers the care helper form in Robolectric. Two tests answer the mobile lookup, room creation
 * and account lookup routes, sign a doctor in and let submitted fill and commit the form, then
 * check what was sent, what BusinessLogic kept and which chat the form started. The third attaches
 * a picture through the photo picker's result and simulates a long press on it with raw touch
 * events. submitted leaves the started chat intent in the queue for the caller.
 */
package com.oblerio.yixin.chat.care;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;

/**
 * A care helper made from the care helper list's add button: the patient found by mobile number,
 * the care content typed; the backend makes the room, which is kept and opened. A long press on a picture
 * added to the form asks to delete it and does not open it.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateCareHelperTest {

    /**
     * Request data posted to createServiceChat. It is thread-safe because the handler adds while
     * the test reads, and it is fresh for each test instance.
     */
    private final List<JSONObject> created = new CopyOnWriteArrayList<>();

    @Test
    public void careHelperIsCreatedForTheFoundPatientAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/account/queryAccountInfoByMobile", request -> JSON.parseObject(
                "{\"accountId\":\"50002\",\"accountName\":\"王奶奶\",\"mobile\":\"" + request.data().getString("mobile") + "\",\"accountType\":1}"));
        // Records the request and answers with room t/7002, naming as creator the account id the
        // backend saw on the request.
        backend.route("/im/authorize/groupChat/createServiceChat", request -> {
            created.add(request.data());
            return JSON.parseObject("{\"sessionId\":\"t/7002\",\"name\":\"王奶奶\",\"creator\":\"" + request.accountId
                    + "\",\"user\":\"50002\",\"createTime\":" + System.currentTimeMillis() + "}");
        });
        // the screen asks for the patient's account once the room is made
        backend.route("/im/authorize/account/queryAccount", request -> new JSONObject());
        TestAccounts.signIn(app, backend, "13800000091", "钱医生");

        CareHelperActivity list = Robolectric.buildActivity(CareHelperActivity.class).setup().get();
        // The list's title bar icon starts the form; that intent is replayed so the form opens as
        // it does from the list.
        list.findViewById(R.id.view_title_bar_right_iv_btn_layout).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        CreateCareHelperActivity form = submitted(open, "13900000002", "王奶奶", "术后伤口护理");

        // Expects one creation call carrying 50002, the id the mobile lookup returned, then room
        // t/7002 kept locally and opened by the form.
        assertEquals(1, created.size());
        assertEquals("50002", created.get(0).getString("patientAccountId"));
        assertTrue(BusinessLogic.getChatRoom("t/7002") != null);
        assertEquals("t/7002", shadowOf(form).getNextStartedActivity().getStringExtra("chat_message_channel_id"));
    }

    @Test
    public void thePatientsInfoIsLoadedBeforeTheChatOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/account/queryAccountInfoByMobile", request -> JSON.parseObject(
                "{\"accountId\":\"50003\",\"accountName\":\"赵爷爷\",\"mobile\":\"13900000003\",\"accountType\":1}"));
        backend.route("/im/authorize/groupChat/createServiceChat", request -> JSON.parseObject(
                "{\"sessionId\":\"t/7003\",\"creator\":\"" + request.accountId + "\",\"user\":\"50003\"}"));
        // Answers with 赵爷爷's record only when 50003 is among the requested ids; any other lookup
        // gets an empty object.
        backend.route("/im/authorize/account/queryAccount", request -> request.data().getJSONArray("accountIdList").contains("50003")
                ? JSON.parseObject("{\"50003\":{\"accountId\":\"50003\",\"accountName\":\"赵爷爷\",\"accountType\":1}}") : new JSONObject());
        TestAccounts.signIn(app, backend, "13800000092", "孙医生");

        // Opened with a bare intent, without going through the list screen.
        Intent open = new Intent(app, CreateCareHelperActivity.class);
        CreateCareHelperActivity form = submitted(open, "13900000003", "赵爷爷", "换药");

        assertEquals("t/7003", shadowOf(form).getNextStartedActivity().getStringExtra("chat_message_channel_id"));
        // Checked right after the chat's start is seen, with no further wait, so the patient's
        // record must already be kept by then.
        assertTrue(BusinessLogic.getUserInfo("50003") != null);
    }

    @Test
    public void aLongPressOnAnAddedPictureAsksToDeleteItWithoutOpeningIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(app, backend, "13800000093", "李医生");
        CreateCareHelperActivity form = Robolectric.buildActivity(CreateCareHelperActivity.class).setup().get();
        // A real 40 by 30 PNG in the cache directory for the picker result to point at.
        File picture = new File(form.getCacheDir(), "wound.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.activity_create_service_add_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_picker_album).performClick();
        // The album option starts the picker for a result; its reply lists the file path and one
        // flag entry for it.
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("upload_file_list", new ArrayList<>(List.of(picture.getAbsolutePath())))
                .putStringArrayListExtra("select_multimedia_is_orignal_list", new ArrayList<>(List.of("1"))));
        ViewGroup images = form.findViewById(R.id.activity_create_service_image_container);
        // There are two children once the picture is shown, and child 0 is taken as the added
        // picture. Earlier starts are cleared so the null check below only sees starts caused by
        // the press.
        waitFor(() -> images.getChildCount() == 2);
        shadowOf(form).clearNextStartedActivities();
        View added = images.getChildAt(0).findViewById(R.id.view_add_picture_iv);
        long down = SystemClock.uptimeMillis();
        // Presses at (5, 5), advances the main looper by twice the long-press timeout so the long
        // press fires, then lifts; the lift must not count as a tap that opens the picture.
        added.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        added.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Fills the form as the doctor does (the patient's name follows the phone number) and commits it. */
    private static CreateCareHelperActivity submitted(Intent open, String phone, String patient, String content) {
        // Typing the phone number triggers the lookup; the test waits until the name field shows
        // the expected patient before filling in the content.
        CreateCareHelperActivity form = Robolectric.buildActivity(CreateCareHelperActivity.class, open).setup().get();
        ((EditText) form.findViewById(R.id.et_patient_phonenum)).setText(phone);
        EditText name = form.findViewById(R.id.activity_create_peer_consult_patient_name);
        waitFor(() -> patient.equals(name.getText().toString()));
        ((EditText) form.findViewById(R.id.activity_create_down_trace_content)).setText(content);
        form.findViewById(R.id.activity_create_care_helper_commit).performClick();
        // Uses peek rather than get, so the started chat intent stays queued for the caller's
        // getNextStartedActivity.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        return form;
    }
}
