/*
 * Tests the screen that submits a screening photo. setUp signs in, saves the login's account info,
 * routes the task submission so each request body is recorded, routes the friend request, and
 * writes a small JPEG to the cache. open builds the screen with the extras the info form passes;
 * leaving out the account id makes the number count as new, so it is registered and befriended
 * before the task is saved.
 */
package com.oblerio.yixin.iot.cancerscreening;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.pref.AccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.StandInBackend;

/**
 * Submitting a screening photo from the preview: for a known account the photo goes straight to
 * the screening service; for a new number an account is registered and befriended first.
 */
@RunWith(RobolectricTestRunner.class)
public class CancerScreeningPreviewActivityTest {
    private StandInBackend backend;
    private Application app;
    /**
     * Bodies of the saveTasks requests in arrival order; each test expects exactly one.
     */
    private final List<JSONObject> tasks = new ArrayList<>();
    private String photo;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.testServerUrl = backend.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        String accountId = TestAccounts.signIn(app, backend, "13700000092", "蒋六");
        // the login screen keeps the number the user signed in with
        AccountInfo info = new AccountInfo();
        info.setAccountId(accountId);
        // The stored account name is the login number, and the submitted task's phoneNumber is
        // expected to equal it.
        info.setAccountName("13700000092");
        info.setAutoLogin(true);
        SessionStore.saveAccountInfo(app, info);
        backend.route("/im/authorize/kangZhiXingCancer/saveTasks", request -> {
            tasks.add(request.data());
            return new JSONObject();
        });
        backend.route("/im/authorize/request/send", request -> new JSONObject());
        File file = new File(app.getCacheDir(), "screening.jpg");
        // A real 40x30 JPEG, so the photo can be read and sent as non-empty photoBase64.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        photo = file.getAbsolutePath();
    }

    private CancerScreeningPreviewActivity open(String phone, String accountId) {
        // the extras CancerScreeningInfoActivity passes with the camera's picture
        Intent intent = new Intent(app, CancerScreeningPreviewActivity.class);
        intent.putExtra("imagePath", photo);
        intent.putExtra("phoneNumber", phone);
        intent.putExtra("name", "沈七");
        // Without accountId the screen takes the number as unregistered.
        if (accountId != null) {
            intent.putExtra("accountId", accountId);
        }
        return Robolectric.buildActivity(CancerScreeningPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void photoOfAKnownAccountIsSubmitted() throws Exception {
        CancerScreeningPreviewActivity activity = open("13800000111", "77");
        assertEquals("沈七", ((TextView) activity.findViewById(R.id.cancer_screening_preview_name)).getText().toString());
        activity.findViewById(R.id.cancer_screening_preview_confirm).performClick();
        // Submission runs asynchronously. The screen finishing marks its end, and it then holds
        // RESULT_OK.
        waitFor(activity::isFinishing);

        assertEquals(1, tasks.size());
        // The title joins the patient's name and number with a space, while phoneNumber is the
        // signed-in user's number, not the patient's.
        assertEquals("沈七 13800000111", tasks.get(0).getString("title"));
        assertEquals("13700000092", tasks.get(0).getString("phoneNumber"));
        assertTrue(tasks.get(0).getString("photoBase64").length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void newNumberIsRegisteredAndBefriendedBeforeTheSubmission() throws Exception {
        CancerScreeningPreviewActivity activity = open("13800000222", null);
        activity.findViewById(R.id.cancer_screening_preview_confirm).performClick();
        waitFor(activity::isFinishing);

        List<String> paths = new ArrayList<>();
        for (StandInBackend.Request request : backend.received()) {
            paths.add(request.path);
        }
        // lastIndexOf takes the newest registration, so an earlier /im/register in received() does
        // not count.
        int register = paths.lastIndexOf("/im/register");
        int befriend = paths.indexOf("/im/authorize/request/send");
        int submit = paths.indexOf("/im/authorize/kangZhiXingCancer/saveTasks");
        // The order is required: register, then the friend request, then the task submission.
        assertTrue(register >= 0 && register < befriend && befriend < submit);
        assertEquals("13800000222", backend.received().get(register).data().getString("accountNumber"));
        assertEquals(1, tasks.size());
    }
}
