package com.oblerio.yixin.login;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * Registering from the login screen (choose a role, get and enter the SMS code) and setting a new
 * password after a forgotten one.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndPasswordTest {

    private static final String PHONE = "13900000002";

    private StandInBackend backend;
    private AccountService service;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        service = new AccountService(backend);
    }

    private boolean received(String path) {
        return backend.received().stream().anyMatch(r -> r.path.equals(path));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private String requestCode(Activity activity, int phoneInput, int sendButton) {
        ((EditText) activity.findViewById(phoneInput)).setText(PHONE);
        activity.findViewById(sendButton).performClick();
        waitFor(() -> service.sentCodes.containsKey(PHONE));
        return service.sentCodes.get(PHONE);
    }

    private RegisterActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_phone_register).performClick();
        RegisterChoseRoleActivity roles = follow(login, RegisterChoseRoleActivity.class);
        roles.findViewById(R.id.iv_chose_user_role).performClick();
        return follow(roles, RegisterActivity.class);
    }

    @Test
    public void registerAsUserWithTheSmsCode() {
        RegisterActivity register = openRegister();
        String code = requestCode(register, R.id.et_phonenum, R.id.tv_send_phone_verify_code);
        ((EditText) register.findViewById(R.id.et_phone_verify_code)).setText(code);
        ((CheckBox) register.findViewById(R.id.cb_protocol_checkbox)).setChecked(true);
        register.findViewById(R.id.tv_commit_register).performClick();
        waitFor(() -> received("/im/register"));

        StandInBackend.Request sent = backend.received().stream()
                .filter(r -> r.path.equals("/im/register")).findFirst().get();
        assertEquals(PHONE, sent.data().getString("accountNumber"));
        assertEquals(code, sent.data().getString("verifyCode"));
    }

    @Test
    public void aWrongCodeRegistersNothing() {
        RegisterActivity register = openRegister();
        requestCode(register, R.id.et_phonenum, R.id.tv_send_phone_verify_code);
        ((EditText) register.findViewById(R.id.et_phone_verify_code)).setText("000000");
        ((CheckBox) register.findViewById(R.id.cb_protocol_checkbox)).setChecked(true);
        register.findViewById(R.id.tv_commit_register).performClick();
        waitFor(() -> received("/im/unauthorize/service/validateVerifyCode") && ShadowToast.getLatestToast() != null
                && "验证码错误".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));

        assertEquals("验证码错误", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(received("/im/register"));
    }

    @Test
    public void anUnregisteredNumberGetsNoResetCode() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.et_phonenum)).setText(PHONE);
        forget.findViewById(R.id.tv_send_phone_verify_code).performClick();
        waitFor(() -> received("/im/unauthorize/service/checkExistMobile") && ShadowToast.getLatestToast() != null);

        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().contains("未注册"));
        assertFalse(service.sentCodes.containsKey(PHONE));
    }

    @Test
    public void forgetPasswordThenSetANewOne() {
        service.registered.add(PHONE);
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        String code = requestCode(forget, R.id.et_phonenum, R.id.tv_send_phone_verify_code);
        ((EditText) forget.findViewById(R.id.et_phone_verify_code)).setText(code);
        forget.findViewById(R.id.tv_next_btn).performClick();
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);

        SetNewPwdActivity setPassword = follow(forget, SetNewPwdActivity.class);
        ((EditText) setPassword.findViewById(R.id.et_password)).setText("newpass123");
        ((EditText) setPassword.findViewById(R.id.et_password_again)).setText("newpass123");
        setPassword.findViewById(R.id.tv_commit).performClick();
        waitFor(setPassword::isFinishing);

        assertEquals("newpass123", service.newPasswords.get(PHONE));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(setPassword).getNextStartedActivity().getComponent().getClassName());
    }
}
