/*
 * Checks signing in and out against StandInBackend. setUp registers an account over HTTP with
 * OkHttp and keeps the account id the backend returns. submit and byPassword fill in the phone
 * form and switch it to password mode, and assertSignedIn waits for the finish and checks the home
 * screen and the stored session. The tests cover a refused password, signing in and then out
 * through settings, an SMS code that the backend hands out, and an email account with both roles
 * that signs in with the role picked.
 */
package com.oblerio.yixin.login;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static com.oblerio.yixin.login.LoginFlow.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.setting.SettingUserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * Signing in on the login screen that the first launch's guide opens, with phone number and
 * password or with the SMS code that the backend sends, and signing out from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The registered account's credentials, shared by setUp and the tests.
     */
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "secret123";

    private StandInBackend backend;
    private String accountId;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        // an account that the backend keeps
        okhttp3.Request register = new okhttp3.Request.Builder().url(backend.getBaseUrl() + "/im/register")
                .post(new okhttp3.FormBody.Builder().add("data", "{\"accountNumber\":\"" + PHONE
                        + "\",\"password\":\"" + PASSWORD + "\",\"accountName\":\"张三\"}").build()).build();
        // The response is closed by try-with-resources once the account id has been read from its
        // data object.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(register).execute()) {
            accountId = com.alibaba.fastjson.JSON.parseObject(response.body().string())
                    .getJSONObject("data").getString("accountId");
        }
    }

    /** Enters the number and the password, or the code in SMS mode, and taps 登录. */
    static void submit(LoginActivity activity, String phone, String passwordOrCode) {
        ((EditText) activity.findViewById(R.id.phone_login_username)).setText(phone);
        ((EditText) activity.findViewById(R.id.phone_login_password)).setText(passwordOrCode);
        ((CheckBox) activity.findViewById(R.id.phone_login_yuge_privacy_protocol_checkbox)).setChecked(true);
        // The privacy box is ticked before the tap, as every sign-in through this helper does.
        activity.findViewById(R.id.bt_phone_login).performClick();
    }

    /** The screen opens on SMS-code login; its password tab. */
    static LoginActivity byPassword(LoginActivity activity) {
        // Returns the same activity so the call can wrap the screen's creation.
        activity.findViewById(R.id.view_phone_login_by_password).performClick();
        return activity;
    }

    private boolean loginSent() {
        // True once any login request has reached the backend, whatever the reply.
        return backend.received().stream().anyMatch(r -> r.path.equals("/im/login"));
    }

    /** Waits for the home screen that a sign-in opens, with the backend's token stored. */
    private void assertSignedIn(LoginActivity activity) {
        // The screen finishes, the next activity is the home screen, the stored account id is the
        // one registered in setUp, and the stored account preference is not empty.
        waitFor(activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(accountId, SessionStore.getAccountId(activity));
        assertFalse(SessionStore.getAccountPref(activity).isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity activity = byPassword(LoginFlow.fromTheGuide());
        submit(activity, PHONE, "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("账号或密码错误", latestToast());
        // The request did reach the backend, so the refusal came from its reply.
        assertTrue(loginSent());
        assertFalse(activity.isFinishing());
        // Nothing was started, so the user stays on the login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInThenSignOut() {
        LoginActivity activity = byPassword(LoginFlow.fromTheGuide());
        submit(activity, PHONE, PASSWORD);
        assertSignedIn(activity);

        // 设置 -> 退出登录 -> 确定
        Activity settings = Robolectric.buildActivity(SettingUserActivity.class).setup().get();
        // Signing out asks first, and the confirm dialog's positive button carries it out.
        settings.findViewById(R.id.tv_quit_yuge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(settings::isFinishing);

        follow(settings, LoginActivity.class);
        // Signing out empties the stored account preference.
        assertTrue(SessionStore.getAccountPref(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void signInWithTheSmsCode() {
        LoginActivity activity = LoginFlow.fromTheGuide();
        ((EditText) activity.findViewById(R.id.phone_login_username)).setText(PHONE);
        // In SMS mode this control asks the backend to send a code to the number entered.
        activity.findViewById(R.id.tv_phone_forget_pwd_or_get_verify_code).performClick();
        waitFor(() -> backend.sentCode(PHONE) != null);

        // In SMS mode the password field takes the code, so submit can be used unchanged.
        submit(activity, PHONE, backend.sentCode(PHONE));
        assertSignedIn(activity);
    }

    @Test
    public void anEmailAccountWithBothRolesSignsInWithTheRolePicked() {
        // Reports the account as both a doctor and a user, which makes the role selector appear.
        backend.route("/im/unauthorize/service/checkAccountNumberStatus",
                request -> com.alibaba.fastjson.JSON.parseObject("{\"doctorFlag\":\"1\",\"userFlag\":\"1\"}"));
        LoginActivity activity = LoginFlow.fromTheGuide();
        activity.findViewById(R.id.ll_switch_to_email).performClick();
        activity.findViewById(R.id.view_email_login_by_password).performClick();
        EditText email = activity.findViewById(R.id.email_login_username);
        email.setText("zhang@example.com");
        // leaving the field asks for the account's roles; 医生 is preselected, the user picks 用户
        email.getOnFocusChangeListener().onFocusChange(email, false);
        // The role check is answered by the backend, so the test waits for the selector to become
        // visible.
        waitFor(() -> activity.findViewById(R.id.email_login_role_type_selector).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.email_login_user_role_type).performClick();
        ((EditText) activity.findViewById(R.id.email_login_password)).setText(PASSWORD);
        ((CheckBox) activity.findViewById(R.id.email_login_yuge_privacy_protocol_checkbox)).setChecked(true);
        activity.findViewById(R.id.bt_email_login).performClick();
        waitFor(this::loginSent);

        // Picking the user role sends accountType 1 in the login request.
        assertEquals("1", backend.received().stream().filter(r -> r.path.equals("/im/login"))
                .findFirst().get().data().getString("accountType"));
    }
}
