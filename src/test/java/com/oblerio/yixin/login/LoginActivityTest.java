package com.oblerio.yixin.login;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
 * Signing in with phone number and password on the login screen, and signing out from the
 * settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "secret123";

    private StandInBackend backend;
    private String accountId;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        // the account as the backend keeps it (getToken checks its password)
        okhttp3.Request register = new okhttp3.Request.Builder().url(backend.getBaseUrl() + "/im/register")
                .post(new okhttp3.FormBody.Builder().add("data", "{\"accountNumber\":\"" + PHONE
                        + "\",\"password\":\"" + PASSWORD + "\",\"accountName\":\"张三\"}").build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(register).execute()) {
            accountId = com.alibaba.fastjson.JSON.parseObject(response.body().string())
                    .getJSONObject("data").getString("accountId");
        }
        // the login answer carries the account's basic info, which the app stores
        backend.route("/im/login", request -> {
            JSONObject data = request.data();
            if (!PHONE.equals(data.getString("accountNumber")) || !PASSWORD.equals(data.getString("password"))) {
                throw new StandInBackend.Failure(1, "账号或密码错误");
            }
            JSONObject result = new JSONObject();
            result.put("accountId", accountId);
            result.put("basicInfo", "{\"accountId\":\"" + accountId + "\",\"accountName\":\"张三\",\"accountType\":0}");
            return result;
        });
    }

    private static LoginActivity submit(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the screen opens on SMS-code login
        activity.findViewById(R.id.view_phone_login_by_password).performClick();
        ((EditText) activity.findViewById(R.id.phone_login_username)).setText(phone);
        ((EditText) activity.findViewById(R.id.phone_login_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.phone_login_yuge_privacy_protocol_checkbox)).setChecked(true);
        activity.findViewById(R.id.bt_phone_login).performClick();
        return activity;
    }

    private boolean loginSent() {
        return backend.received().stream().anyMatch(r -> r.path.equals("/im/login"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity activity = submit(PHONE, "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("账号或密码错误", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(loginSent());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInThenSignOut() {
        LoginActivity activity = submit(PHONE, PASSWORD);
        waitFor(activity::isFinishing);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(accountId, SessionStore.getAccountId(activity));
        assertFalse(SessionStore.getAccountPref(activity).isEmpty());

        // 设置 -> 退出登录 -> 确定
        Activity settings = Robolectric.buildActivity(SettingUserActivity.class).setup().get();
        settings.findViewById(R.id.tv_quit_yuge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(settings::isFinishing);

        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(SessionStore.getAccountPref(RuntimeEnvironment.getApplication()).isEmpty());
    }
}
