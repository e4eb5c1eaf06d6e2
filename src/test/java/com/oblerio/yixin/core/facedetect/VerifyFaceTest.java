/*
 * Drives the face verification screens for a signed-in account. One route answers whether the
 * account has a face enrolled, using the registered field; the upload route answers an empty
 * object. The first test sets registered before step one loads and checks its text and where its
 * start button leads. The second opens step three, clicks capture and feeds back a camera result.
 * It then waits for the result broadcast and inspects the recorded upload request.
 */
package com.oblerio.yixin.core.facedetect;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.facerecognize.FaceRecognizeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

/**
 * Face verification as the web page starts it: an account that has enrolled its face goes
 * straight to the face photo, and a first enrolment uploads the photo and reports success.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyFaceTest {
    private StandInBackend backend;
    private Application app;
    private String accountId;
    /**
     * The isExistPersonFace route reads this on every call, so a test must set it before building
     * the screen that asks. It defaults to false.
     */
    private boolean registered;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        accountId = TestAccounts.signIn(app, backend, "13700000082", "赵六");
        backend.route("/im/authorize/signed/isExistPersonFace", request -> {
            JSONObject data = new JSONObject();
            data.put("result", registered);
            return data;
        });
        backend.route("/im/authorize/signed/createPersonFaceByAccountId", request -> new JSONObject());
        // The camera permission is granted to the application before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Only the accountId extra is set; the next screen and the upload request are both checked
     * against this value.
     */
    private Intent fromWebPage(Class<? extends Activity> screen) {
        // as ActivityCommandReceiver.verifyFace opens it
        Intent intent = new Intent(app, screen);
        intent.putExtra("accountId", accountId);
        return intent;
    }

    @Test
    public void enrolledAccountGoesStraightToTheFacePhoto() throws Exception {
        registered = true;
        VerifyFaceStepOneActivity activity = Robolectric.buildActivity(VerifyFaceStepOneActivity.class,
                fromWebPage(VerifyFaceStepOneActivity.class)).setup().get();
        TextView desc = (TextView) activity.findViewById(R.id.verify_face_step_one_desc);
        // The description is filled only after the enrolment answer comes back, so the check waits
        // for non-empty text before comparing.
        waitFor(() -> desc.getText().length() > 0);
        assertEquals("您的账号已经录入过面部信息，您可以直接进行认证", desc.getText().toString());

        activity.findViewById(R.id.verify_face_step_one_start_btn).performClick();
        // getNextStartedActivity returns the intent that the start button's click launched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyFaceStepThreeActivity.class.getName(), next.getComponent().getClassName());
        // The default here is true, so the check passes only if isFirstTime is present and false.
        assertFalse(next.getBooleanExtra("isFirstTime", true));
        assertEquals(accountId, next.getStringExtra("accountId"));
    }

    @Test
    public void firstEnrolmentUploadsThePhotoAndReportsSuccess() throws Exception {
        final List<Boolean> results = new ArrayList<>();
        // The receiver is registered before the screen is built, so a broadcast sent at any point
        // is caught. It records verifyResult, which reads as false when missing.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getBooleanExtra("verifyResult", false));
            }
        }, new IntentFilter("com.oblerio.yixin.verify_face_result"));

        // as step two opens it after the id card is verified
        VerifyFaceStepThreeActivity activity = Robolectric.buildActivity(VerifyFaceStepThreeActivity.class,
                fromWebPage(VerifyFaceStepThreeActivity.class)).setup().get();
        activity.findViewById(R.id.verify_face_step_three_capture).performClick();
        // The capture click starts FaceRecognizeActivity for a result, and its intent is reused
        // below to deliver that result back.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FaceRecognizeActivity.class.getName(), camera.intent.getComponent().getClassName());

        // Five bytes are written here; only their count is checked later, against the uploaded
        // file.
        File photo = new File(app.getCacheDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        out.close();
        Intent picture = new Intent();
        picture.putExtra("filePath", photo.getPath());
        // Delivering RESULT_OK with a filePath extra, as the camera screen would, is what sets off
        // the upload.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, picture);

        waitFor(() -> !results.isEmpty());
        // Exactly one broadcast is expected, and it must report true.
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        StandInBackend.Request upload = null;
        // This keeps the last request to the upload path. If none was made, upload stays null and
        // the next line throws.
        for (StandInBackend.Request r : backend.received()) {
            if (r.path.equals("/im/authorize/signed/createPersonFaceByAccountId")) {
                upload = r;
            }
        }
        // The account id travels inside a JSON string in the data form field, not as a field of
        // its own.
        assertEquals(accountId, JSONObject.parseObject(upload.params.get("data")).getString("accountId"));
        // A length of 5 matches the bytes written above, so the photo is sent at its full size.
        assertEquals(5, upload.files.values().iterator().next().bytes.length);
        assertTrue(activity.isFinishing());
    }
}
