/*
 * Tests the form that gathers a phone number and a name before the screening camera opens. The
 * first test fills valid fields, catches the camera intent started for a result, answers it with
 * an image path, and checks the preview intent that follows. The second shows that an invalid
 * number starts nothing. The third makes the account lookup for a first number answer only after
 * the number has been corrected, and checks that this late answer's account id does not reach the
 * camera intent.
 */
package com.oblerio.yixin.iot.cancerscreening;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.StandInBackend;

/**
 * Starting a screening: with a valid phone number and a name the screening camera opens, and the
 * picture it returns goes to the preview with the person's details.
 */
@RunWith(RobolectricTestRunner.class)
public class CancerScreeningInfoActivityTest {

    @Test
    public void capturedPictureGoesToThePreview() {
        Application app = RuntimeEnvironment.getApplication();
        CancerScreeningInfoActivity activity = Robolectric.buildActivity(CancerScreeningInfoActivity.class,
                new Intent(app, CancerScreeningInfoActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_patient_phonenum)).setText("13800138000");
        // Runs whatever the phone number's change posted to the main thread before the name is
        // typed.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.et_patient_name)).setText("李四 ");
        activity.findViewById(R.id.start_test).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("13800138000", camera.intent.getStringExtra("phoneNumber"));

        Intent picture = new Intent();
        picture.putExtra("imagePath", "/sdcard/screening/1.jpg");
        // The camera's answer carries result code 17 and the picture path in imagePath. The form
        // then starts the preview with request code 20 and passes along the path and the trimmed
        // name.
        shadow.receiveResult(camera.intent, 17, picture);

        ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
        assertEquals(CancerScreeningPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(20, preview.requestCode);
        assertEquals("/sdcard/screening/1.jpg", preview.intent.getStringExtra("imagePath"));
        assertEquals("李四", preview.intent.getStringExtra("name"));
    }

    @Test
    public void invalidPhoneOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        CancerScreeningInfoActivity activity = Robolectric.buildActivity(CancerScreeningInfoActivity.class,
                new Intent(app, CancerScreeningInfoActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.et_patient_phonenum)).setText("12345");
        ((EditText) activity.findViewById(R.id.et_patient_name)).setText("李四");
        activity.findViewById(R.id.start_test).performClick();

        // A five-digit number fails the form's check, so no intent is queued and
        // getNextStartedActivityForResult returns null.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void lateAnswerForTheFormerNumberLeavesItsAccountOut() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, backend, "13700000085", "吴九");
        CountDownLatch answerLate = new CountDownLatch(1);
        // Lookups for any other number get null. The first number is answered only after the latch
        // is released or 10 seconds pass; the wait blocks the backend's handler, not the UI
        // thread.
        backend.route("/im/authorize/account/querySingleUserAccount", request -> {
            if (!"13800138001".equals(request.data().getString("mobile"))) {
                return null;
            }
            try {
                answerLate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            JSONObject basicInfo = new JSONObject();
            basicInfo.put("accountId", "20001");
            basicInfo.put("accountName", "张三");
            JSONObject user = new JSONObject();
            user.put("basicInfo", basicInfo);
            return user;
        });
        CancerScreeningInfoActivity activity = Robolectric.buildActivity(CancerScreeningInfoActivity.class,
                new Intent(app, CancerScreeningInfoActivity.class)).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.et_patient_phonenum);
        phone.setText("13800138001");
        // Waiting until the first lookup reaches the backend guarantees that the correction below
        // happens while that request is still pending.
        waitFor(() -> backend.received().stream().anyMatch(r -> r.path.endsWith("querySingleUserAccount")));
        // the number is corrected before the first lookup answers
        phone.setText("13800138002");
        // Releasing the latch lets the stale answer arrive after the lookup for the corrected
        // number has been sent.
        answerLate.countDown();
        // Two lookups and a closed dialog mean both answers have been handled; only then is the
        // form submitted.
        waitFor(() -> backend.received().stream().filter(r -> r.path.endsWith("querySingleUserAccount")).count() == 2
                && !ShadowDialog.getLatestDialog().isShowing());

        ((EditText) activity.findViewById(R.id.et_patient_name)).setText("李四");
        activity.findViewById(R.id.start_test).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("13800138002", camera.getStringExtra("phoneNumber"));
        // The late answer's accountId belongs to the former number, so the camera intent must not
        // carry it.
        assertNull(camera.getStringExtra("accountId"));
    }
}
