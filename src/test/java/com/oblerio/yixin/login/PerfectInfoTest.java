/*
 * Drives the profile-completion screens under Robolectric: the information screen starts each edit
 * screen for a result, the test builds that edit screen from the captured intent, then hands its
 * result back with receiveResult as the system would. One test points URLConfig.baseUrl at the
 * shared StandInBackend, signs an account in and routes the profile endpoints, so a save that the
 * backend rejects can be checked. The remaining tests need no backend at all.
 */
package com.oblerio.yixin.login;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * Completing the user's information: each field opens its own edit screen, whose answer the
 * information screen shows; an empty answer is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfectInfoTest {

    @Test
    public void editTheNicknameFromTheInformationScreen() {
        PerfectUserInfoActivity info = Robolectric.buildActivity(PerfectUserInfoActivity.class).setup().get();
        info.findViewById(R.id.rl_nickname).performClick();
        // The information screen opens the editor for a result, so the intent is taken from the
        // for-result queue rather than from getNextStartedActivity.
        Intent open = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(PerfectUserNickNameActivity.class.getName(), open.getComponent().getClassName());

        PerfectUserNickNameActivity edit = Robolectric.buildActivity(PerfectUserNickNameActivity.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("  小杉  ");
        // The input is padded with spaces on both sides, and the assertion below expects the label
        // to read "小杉" with none, so the editor must trim before returning.
        edit.findViewById(R.id.tv_commit).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Passing the edit screen's own result intent back is what updates the information
        // screen's label, exactly as a real return would.
        shadowOf(info).receiveResult(open, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("小杉", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void aFailedProfileSaveKeepsTheFormOpen() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        // Screens send their requests to the shared backend only after baseUrl is repointed, so
        // this must run before any screen is built.
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13700000071", "韩七");
        // The account save answers only after a second and then with failure code 1, while the
        // health save below answers with an empty object, so only the account save fails.
        backend.route("/im/authorize/account/updateUserAccountInfo", request -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            throw new StandInBackend.Failure(1, "保存失败");
        });
        backend.route("/im/authorize/health/saveHealthBasicInfo", request -> new JSONObject());

        PerfectUserInfoActivity info = Robolectric.buildActivity(PerfectUserInfoActivity.class).setup().get();
        info.findViewById(R.id.rl_realname).performClick();
        Intent open = shadowOf(info).getNextStartedActivityForResult().intent;
        // Fills the real-name field by returning a result with a "realname" extra directly,
        // without building the editor screen.
        shadowOf(info).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("realname", "韩七"));
        info.findViewById(R.id.tv_commit).performClick();
        String failed = info.getString(R.string.tips_update_user_account_info_failed);
        // The expected toast is the app's own string resource, read from the activity so the
        // comparison matches whatever text the build holds.
        waitFor(() -> failed.equals(latestToast()));

        assertEquals(failed, latestToast());
        assertFalse(info.isFinishing());
    }

    @Test
    public void anEmptyAnswerIsRefused() {
        PerfectUserNickNameActivity edit = Robolectric.buildActivity(PerfectUserNickNameActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("   ");
        edit.findViewById(R.id.tv_commit).performClick();
        // The toast is posted to the main looper, so the looper must be idled before ShadowToast
        // has a toast to read.
        ShadowLooper.idleMainLooper();

        assertEquals("输入内容不能为空", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(edit.isFinishing());
    }
}
