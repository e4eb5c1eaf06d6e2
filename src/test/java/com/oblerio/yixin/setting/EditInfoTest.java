/*
 * Tests the self-information editors. setUp signs in, points URLConfig.baseUrl at StandInBackend
 * and routes the account detail, the health info and both update calls to the shared account
 * object. The update routes merge the request data into that object. A later assertion on account
 * therefore shows what the client sent, and a later detail query returns the edited values. Each
 * test opens the editor from its parent screen, builds the editor from the started intent and
 * hands its result back with receiveResult.
 */
package com.oblerio.yixin.setting;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.login.PerfectDocSkillActivity;
import com.oblerio.yixin.login.PerfectUserNickNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * Editing one's own information: the user's nickname and the doctor's skill, each shown from the
 * server's account detail, changed in its editor and sent back.
 */
@RunWith(RobolectricTestRunner.class)
public class EditInfoTest {

    private StandInBackend backend;
    /**
     * JUnit makes a new instance for each test, so every test starts from these values even though
     * the update routes change this object in place.
     */
    private final JSONObject account = JSON.parseObject(
            "{\"basicInfo\":{\"accountName\":\"蒋十三\",\"alias\":\"小蒋\",\"accountImage\":\"/files/head.png\"},\"skill\":\"高血压\"}");

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13700000018", "蒋十三");
        backend.route("/im/authorize/account/queryGenAccountDetail", request -> account);
        // An empty reply, so the health query made by UserInfoActivity gets an answer in the
        // nickname test.
        backend.route("/im/authorize/health/queryHealthBasicInfo", request -> new JSONObject());
        backend.route("/im/authorize/account/updateUserAccountInfo", request -> {
            // Nickname changes merge into basicInfo, which is where the test later reads alias.
            account.getJSONObject("basicInfo").putAll(request.data());
            return new JSONObject();
        });
        backend.route("/im/authorize/hospitalmemb/updateHospitalMemb", request -> {
            // Doctor updates merge at the top level, where skill sits in the detail reply.
            account.putAll(request.data());
            return new JSONObject();
        });
    }

    @Test
    public void theUserChangesTheNickname() {
        SettingUserActivity settings = Robolectric.buildActivity(SettingUserActivity.class).setup().get();
        settings.findViewById(R.id.userinfo_item).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
        // Clicks only after the detail query has been made, so the info screen has loaded the
        // account before the editor opens.
        waitFor(() -> backend.received().stream().anyMatch(r -> r.path.endsWith("/queryGenAccountDetail")));

        info.findViewById(R.id.nickname_item).performClick();
        Intent editIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(PerfectUserNickNameActivity.class.getName(), editIntent.getComponent().getClassName());
        PerfectUserNickNameActivity edit = Robolectric.buildActivity(PerfectUserNickNameActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("阿蒋");
        edit.findViewById(R.id.tv_commit).performClick();
        // The editor's result code and intent go back to the info screen. The success toast is
        // then awaited before reading the updated account.
        shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "修改成功".equals(latestToast()));

        assertEquals("阿蒋", account.getJSONObject("basicInfo").getString("alias"));
        // The info screen marks its own result OK once a field has changed.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void theDoctorChangesTheSkill() {
        DocInfoActivity info = Robolectric.buildActivity(DocInfoActivity.class).setup().get();
        TextView skill = info.findViewById(R.id.tv_skill);
        // The skill label is filled from the top-level skill field of the detail reply.
        waitFor(() -> "高血压".equals(skill.getText().toString()));

        info.findViewById(R.id.rl_skill).performClick();
        Intent editIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(PerfectDocSkillActivity.class.getName(), editIntent.getComponent().getClassName());
        PerfectDocSkillActivity edit = Robolectric.buildActivity(PerfectDocSkillActivity.class, editIntent).setup().get();
        EditText input = edit.findViewById(R.id.et_docskill);
        // The editor opens with the current skill already in the input.
        assertEquals("高血压", input.getText().toString());
        input.setText("高血压、冠心病");
        edit.findViewById(R.id.tv_commit).performClick();
        shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> "修改成功".equals(latestToast()));

        assertEquals("高血压、冠心病", account.getString("skill"));
        // The label on the still-running info screen shows the new value without being rebuilt.
        assertEquals("高血压、冠心病", skill.getText().toString());
    }

    @Test
    public void theHealthRecordShowsBesideACodeThisVersionDoesNotKnow() {
        // Registered after setUp's route for the same path, and this test relies on this reply
        // being the one served. One list holds a code the screen has no text for. The drinking row
        // must still be filled.
        backend.route("/im/authorize/health/queryHealthBasicInfo", request -> JSON.parseObject("{\"p_1\":[\"108\"],"
                + "\"p_2\":[],\"p_3\":[],\"p_4\":[],\"p_5\":[],\"p_6\":[],\"p_7\":[],\"p_8\":[\"8001\"],\"p_11\":[],\"p_71\":[],\"p_72\":[]}"));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView drinking = info.findViewById(R.id.drinking_item).findViewById(R.id.setting_item_right_text);
        // The health query answers asynchronously, so the test waits for the row text before
        // asserting it.
        waitFor(() -> "从不饮酒".equals(drinking.getText().toString()));

        assertEquals("从不饮酒", drinking.getText().toString());
    }
}
