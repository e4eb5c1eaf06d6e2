/*
 * Tests password change and feedback against StandInBackend. setUp signs in and routes
 * changePassword to a check against the password field, which the route replaces on success.
 * Feedback gets an empty reply. Rejections made by the client are checked through toasts asserted
 * at once and through sent() showing that no request was recorded. Server answers are awaited
 * through their toast.
 */
package com.oblerio.yixin.setting;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import backend.StandInBackend;

/**
 * Settings of a signed-in account: changing the password and sending feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInBackend backend;
    /**
     * The password as the route knows it. It starts at "pw" for each test instance and changes
     * only when the old password matches.
     */
    private String password = "pw";

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13700000003", "李四");
        backend.route("/im/authorize/account/changePassword", request -> {
            JSONObject data = request.data();
            if (!password.equals(data.getString("oldPassword"))) {
                // Failure carries code 1 and a message. The wrong-password test expects that
                // message as the toast.
                throw new StandInBackend.Failure(1, "原密码错误");
            }
            password = data.getString("password");
            return new JSONObject();
        });
        backend.route("/im/authorize/system/feedback", request -> new JSONObject());
    }

    /**
     * Recorded requests whose path matches exactly, in the order received().stream() gives them.
     */
    private List<StandInBackend.Request> sent(String path) {
        return backend.received().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    /**
     * Fills the old, new and repeated password fields, then commits. The three inputs are separate
     * so tests can break one rule at a time.
     */
    private ChangePwdActivity changePassword(String oldPassword, String newPassword, String again) {
        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_old_password)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.et_password)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.et_password_again)).setText(again);
        activity.findViewById(R.id.tv_commit).performClick();
        return activity;
    }

    @Test
    public void changeThePassword() {
        changePassword("pw", "Qm7rk2xa9", "Qm7rk2xa9");
        waitFor(() -> "密码修改成功".equals(latestToast()));

        assertEquals("密码修改成功", latestToast());
        assertEquals("Qm7rk2xa9", password);
    }

    @Test
    public void aWrongOldPasswordOrAWeakNewOneChangesNothing() {
        changePassword("", "Qm7rk2xa9", "Qm7rk2xa9");
        // An empty old password is rejected on the device, so the toast is already shown with no
        // wait.
        assertEquals("请输入原密码", latestToast());

        // An all-digit new password is refused before sending, so no changePassword request is
        // recorded even though the old password is right.
        changePassword("pw", "12345678", "12345678");
        assertTrue(sent("/im/authorize/account/changePassword").isEmpty());

        // A well-formed request with the wrong old password reaches the route. The route's failure
        // message comes back as the toast, and the stored password stays "pw".
        changePassword("wrong", "Qm7rk2xa9", "Qm7rk2xa9");
        waitFor(() -> "原密码错误".equals(latestToast()));
        assertEquals("原密码错误", latestToast());
        assertEquals("pw", password);
    }

    @Test
    public void sendFeedback() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Commit with empty content is refused on the device with an immediate toast.
        activity.findViewById(R.id.tv_commit).performClick();
        assertEquals("请输入反馈内容", latestToast());

        ((EditText) activity.findViewById(R.id.content)).setText("消息提醒收不到");
        ((EditText) activity.findViewById(R.id.et_contact)).setText("12345");
        activity.findViewById(R.id.tv_commit).performClick();
        // "12345" is not accepted as a phone number, so nothing is sent.
        assertEquals("手机号输入错误", latestToast());
        assertFalse(!sent("/im/authorize/system/feedback").isEmpty());

        ((EditText) activity.findViewById(R.id.et_contact)).setText("13700000003");
        activity.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> "感谢您的反馈".equals(latestToast()));

        // Only the third commit passed validation, so the first recorded feedback request is that
        // one.
        JSONObject data = sent("/im/authorize/system/feedback").get(0).data();
        assertEquals("消息提醒收不到", data.getString("feedback"));
        // The client labels the contact as a phone before sending.
        assertEquals("手机", data.getString("contact_type"));
        assertEquals("13700000003", data.getString("contact_content"));
    }
}
