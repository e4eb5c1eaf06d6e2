/*
 * Tests the normal live creation screen, opened with the extras
 * ActivityUtils.startCreateNormalLiveActivity sets. Validation is read from the latest custom
 * toast after the start button is clicked and the main looper idled. The backend tests first sign
 * an account in on the shared StandInBackend and route the create or upload endpoint. They then
 * drive the screen and poll with waitFor for the asynchronous outcome: LiveMainActivity started
 * after the countdown, or a failure toast with the loading dialog closed.
 */
package com.oblerio.yixin.live;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.StandInBackend;

/**
 * Creating a normal live starts from the camera preview screen; the start button needs a title,
 * and a password when the password box is ticked, before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateNormalLiveActivityTest {

    /**
     * Each call builds a fresh activity through setup, so it is resumed and its views exist.
     */
    private CreateNormalLiveActivity open() {
        // as BaseLiveFragment opens it through ActivityUtils.startCreateNormalLiveActivity
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNormalLiveActivity.class);
        intent.putExtra("lib_module_dir", "");
        ActivityController<CreateNormalLiveActivity> controller =
                Robolectric.buildActivity(CreateNormalLiveActivity.class, intent).setup();
        return controller.get();
    }

    /** ToastUtils shows its text in a custom toast view. */
    private static String toast() {
        // Null when no toast has been shown yet; otherwise the toast's view is cast to a TextView
        // to read its text.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void startNeedsTitleThenPassword() {
        CreateNormalLiveActivity activity = open();

        activity.findViewById(R.id.live_push_start_btn).performClick();
        ShadowLooper.idleMainLooper();
        // With the title still empty, the title message comes first.
        assertEquals("请输入直播标题", toast());

        ((EditText) activity.findViewById(R.id.live_push_edittext)).setText("术后康复讲座");
        ((CheckBox) activity.findViewById(R.id.live_push_set_password_check_box)).setChecked(true);
        activity.findViewById(R.id.live_push_start_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The title is filled and the password box ticked with no password entered, so the
        // password message is next.
        assertEquals("请输入直播密码", toast());
    }

    @Test
    public void aCreatedLiveCountsDownToItsPushScreen() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000094", "孔医生");
        // The create endpoint answers with a session id and push details, which the test expects
        // to lead to the push screen.
        backend.route("/im/authorize/livestream/createLiveStream", request -> JSON.parseObject(
                "{\"sessionId\":\"R9\",\"pushUrl\":\"rtmp://push/s9\",\"appName\":\"live\",\"streamName\":\"s9\"}"));
        CreateNormalLiveActivity activity = open();

        ((EditText) activity.findViewById(R.id.live_push_edittext)).setText("术后康复讲座");
        activity.findViewById(R.id.live_push_start_btn).performClick();
        // The test takes the hidden input layout as the sign that creation succeeded and the
        // countdown has begun.
        waitFor(() -> activity.findViewById(R.id.live_push_edittext_layout).getVisibility() == View.GONE);
        // The UI thread is busy while the countdown ticks, so its image updates queue up.
        Thread.sleep(3600);
        // The screen finishes itself once the countdown has run and the push screen has been
        // started.
        waitFor(activity::isFinishing);

        assertEquals(LiveMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedCoverUploadClosesTheLoadingDialog() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000094", "孔医生");
        // Every upload request fails with status 500.
        backend.route("/im/authorize/system/uploadFile", request -> {
            throw new StandInBackend.Failure(500, "存储不可用");
        });
        CreateNormalLiveActivity activity = open();
        // Three arbitrary bytes make the cover file; the test uses only its existence and its file
        // URI.
        File cover = new File(activity.getCacheDir(), "cover.jpg");
        Files.write(cover.toPath(), new byte[]{1, 2, 3});

        activity.findViewById(R.id.create_live_cover_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_picker_album).performClick();
        // Choosing the album starts an activity for result, which is answered with the cover
        // file's URI.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(cover)));
        ((EditText) activity.findViewById(R.id.live_push_edittext)).setText("术后康复讲座");
        activity.findViewById(R.id.live_push_start_btn).performClick();
        // The toast appears only after the failed upload, so the test polls for it before
        // asserting.
        waitFor(() -> "上传封面图失败，请取消重试".equals(latestToast()));

        assertEquals("上传封面图失败，请取消重试", latestToast());
        // The latest dialog is the loading dialog, which must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
