/*
 * Walks registration and password reset through the real screens against the shared
 * StandInBackend, starting from LoginFlow.fromTheGuide and moving between screens with follow.
 * requestCode and received are the common steps: the first types PHONE, taps a send button and
 * reads back the code the backend recorded for that number; the second searches the backend's
 * request log by exact path. setUp repoints URLConfig.baseUrl before each test so that every
 * screen's requests reach that backend. The reset test registers the number itself over plain HTTP
 * before it drives any screen.
 */
package com.oblerio.yixin.login;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static com.oblerio.yixin.login.LoginFlow.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.room.model.SingleChatRoom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * From the login screen that the first launch's guide opens: registering (choose a role, get and
 * enter the SMS code, then chat as the new account), and setting a new password after a forgotten
 * one, then signing in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndPasswordTest {

    /**
     * Every test uses this one number, both for the codes the backend records and for the account
     * it registers.
     */
    private static final String PHONE = "13900000002";

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
    }

    private boolean received(String path) {
        // Matches on the exact path, so a test can tell whether an endpoint was called at all, for
        // instance that /im/register was never reached.
        return backend.received().stream().anyMatch(r -> r.path.equals(path));
    }

    /**
     * Shared by the registration and reset screens, which is why the input and button ids are
     * passed in; it returns the code as the backend holds it, so the test types the very value the
     * SMS would carry.
     */
    private String requestCode(Activity activity, int phoneInput, int sendButton) {
        ((EditText) activity.findViewById(phoneInput)).setText(PHONE);
        activity.findViewById(sendButton).performClick();
        // The code exists only once the send request has reached the backend, so it is read back
        // only after it is present.
        waitFor(() -> backend.sentCode(PHONE) != null);
        return backend.sentCode(PHONE);
    }

    /**
     * Guide, login, phone registration, role choice with the user role, then the registration
     * form; follow checks each step against the expected screen.
     */
    private RegisterActivity openRegister() {
        LoginActivity login = LoginFlow.fromTheGuide();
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
        // the new account is stored and signed in: its token comes from /im/getToken
        waitFor(() -> received("/im/getToken") && !SessionStore.getAccountPref(register).isEmpty());

        // findFirst().get() throws if no /im/register request was logged, failing the test at this
        // point.
        StandInBackend.Request sent = backend.received().stream()
                .filter(r -> r.path.equals("/im/register")).findFirst().get();
        // Shows that what was typed reached the backend: the number and the code from requestCode
        // travel in the request's data field.
        assertEquals(PHONE, sent.data().getString("accountNumber"));
        assertEquals(code, sent.data().getString("verifyCode"));
        assertFalse(SessionStore.getAccountId(register).isEmpty());
        assertFalse(SessionStore.getAccountPref(register).isEmpty());

        // the new account's own text in a chat window: its row shows the head image that the backend keeps
        String sessionId = ChatMessageUtils.buildSingleChatSessionId(register, "30009");
        // The room is saved before the window opens, so the window, given only the channelId,
        // finds the session with peer 30009.
        BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(register, sessionId, SingleChatRoom.class));
        ChatWindowActivity chat = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(register, ChatWindowActivity.class).putExtra("channelId", sessionId)).setup().get();
        ((EditText) chat.findViewById(R.id.activity_chat_window_bottom_bar_message)).setText("你好");
        chat.findViewById(R.id.activity_chat_window_bottom_bar_send).performClick();
        ListView rows = chat.findViewById(R.id.chat_window_list_view);
        waitFor(() -> rows.getChildCount() > 0);
        // The head image is the address the backend keeps for the new account; a non-null
        // storedFile shows a real file sits behind it.
        String head = BusinessLogic.getUserInfo(SessionStore.getAccountId(register)).getAccountImage();
        assertNotNull(backend.storedFile(head));
        // Child 0 is the only row after the send: the new account's own message.
        SimpleDraweeView drawn = rows.getChildAt(0).findViewById(R.id.chat_window_chat_item_head_image);
        // the controller names the image request, with its uri
        assertTrue(drawn.getController().toString().contains(head));
    }

    @Test
    public void aWrongCodeRegistersNothing() {
        RegisterActivity register = openRegister();
        requestCode(register, R.id.et_phonenum, R.id.tv_send_phone_verify_code);
        ((EditText) register.findViewById(R.id.et_phone_verify_code)).setText("wrong");
        ((CheckBox) register.findViewById(R.id.cb_protocol_checkbox)).setChecked(true);
        register.findViewById(R.id.tv_commit_register).performClick();
        // Both the validation request and the matching toast are awaited, so the assertion below
        // sees the answer to this submission and not an older toast.
        waitFor(() -> received("/im/unauthorize/service/validateVerifyCode") && ShadowToast.getLatestToast() != null
                && "验证码错误".equals(latestToast()));

        assertEquals("验证码错误", latestToast());
        // The wrong code stops the flow at validation, before any registration request is made.
        assertFalse(received("/im/register"));
    }

    @Test
    public void anUnregisteredNumberGetsNoResetCode() {
        // Starts from the password form, where the link that opens the reset screen lives.
        LoginActivity login = LoginActivityTest.byPassword(LoginFlow.fromTheGuide());
        login.findViewById(R.id.tv_phone_forget_pwd_or_get_verify_code).performClick();
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.et_phonenum)).setText(PHONE);
        forget.findViewById(R.id.tv_send_phone_verify_code).performClick();
        // The existence check is awaited together with the toast it leads to, so the toast is read
        // only after that answer.
        waitFor(() -> received("/im/unauthorize/service/checkExistMobile") && ShadowToast.getLatestToast() != null);

        assertTrue(latestToast().contains("未注册"));
        // No code recorded for the number means sending never got past the existence check.
        assertNull(backend.sentCode(PHONE));
    }

    @Test
    public void forgetPasswordThenSignInWithTheNewOne() throws Exception {
        // Registers the number directly, posting a form field named data that holds the JSON, so
        // the reset flow finds an existing account whose password is "forgotten".
        okhttp3.Request register = new okhttp3.Request.Builder().url(backend.getBaseUrl() + "/im/register")
                .post(new okhttp3.FormBody.Builder().add("data", "{\"accountNumber\":\"" + PHONE
                        + "\",\"password\":\"forgotten\",\"accountName\":\"李四\"}").build()).build();
        // close() releases the response; its body is not needed.
        new okhttp3.OkHttpClient().newCall(register).execute().close();
        LoginActivity login = LoginActivityTest.byPassword(LoginFlow.fromTheGuide());
        login.findViewById(R.id.tv_phone_forget_pwd_or_get_verify_code).performClick();
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        String code = requestCode(forget, R.id.et_phonenum, R.id.tv_send_phone_verify_code);
        ((EditText) forget.findViewById(R.id.et_phone_verify_code)).setText(code);
        forget.findViewById(R.id.tv_next_btn).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so follow below can still take
        // it.
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);

        SetNewPwdActivity setPassword = follow(forget, SetNewPwdActivity.class);
        ((EditText) setPassword.findViewById(R.id.et_password)).setText("newpass123");
        ((EditText) setPassword.findViewById(R.id.et_password_again)).setText("newpass123");
        setPassword.findViewById(R.id.tv_commit).performClick();
        // The new password counts as saved once this screen finishes; only then is the login
        // screen it started read.
        waitFor(setPassword::isFinishing);

        LoginActivity again = LoginActivityTest.byPassword(follow(setPassword, LoginActivity.class));
        LoginActivityTest.submit(again, PHONE, "newpass123");
        waitFor(again::isFinishing);
        // A successful sign-in finishes the login screen and starts the home screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SessionStore.getAccountPref(RuntimeEnvironment.getApplication()).isEmpty());
    }
}
