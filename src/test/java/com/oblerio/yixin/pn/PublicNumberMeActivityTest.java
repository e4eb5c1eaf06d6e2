/*
 * Opens a health club's "me" screen from a PublicNumber extra, and setUp waits until the member's
 * state from queryMyState is shown. The routes describe two states and two questionnaires, each
 * state bound to one questionnaire, plus one tag that is not yet followed. One test follows the
 * tag through a confirmation dialog and checks the followTag request. The other checks which
 * questionnaire row offers filling in and which URL it opens.
 */
package com.oblerio.yixin.pn;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.pn.model.PublicNumberBusinessType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * A health club's "me" screen shows the member's state and leads to the club's labels, which can
 * be followed, and to its questionnaires, the one bound to the member's state to be filled in.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicNumberMeActivityTest {

    private StandInBackend backend;
    /**
     * Collects followTag request bodies in a thread-safe list, which the test reads after the
     * click.
     */
    private final List<JSONObject> followed = new CopyOnWriteArrayList<>();
    private PublicNumberMeActivity me;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        // The member's state is s2, bound to questionnaire q2; the later lists hold s1 with q1 and
        // s2 with q2, so only q2 matches the member's state.
        backend.route("/im/authorize/serviceaccount/queryMyState", request -> JSON.parseObject(
                "{\"id\":\"s2\",\"name\":\"院后\",\"bindQuestionnaireId\":\"q2\"}"));
        backend.route("/im/authorize/serviceaccount/queryStateForList", request -> JSON.parseObject(
                "{\"dataList\":[{\"id\":\"s1\",\"name\":\"院前\",\"bindQuestionnaireId\":\"q1\"},"
                        + "{\"id\":\"s2\",\"name\":\"院后\",\"bindQuestionnaireId\":\"q2\"}]}"));
        backend.route("/im/authorize/serviceaccount/queryQuestionnaireForList", request -> JSON.parseObject(
                "{\"dataList\":[{\"id\":\"q1\",\"name\":\"入院评估\",\"url\":\"http://127.0.0.1/q1\"},"
                        + "{\"id\":\"q2\",\"name\":\"出院随访问卷\",\"url\":\"http://127.0.0.1/q2\"}]}"));
        // followFlag "0" marks the tag as not followed, so its row offers the follow button.
        backend.route("/im/authorize/serviceaccount/queryTagForList", request -> JSON.parseObject(
                "{\"dataList\":[{\"tagId\":\"t1\",\"name\":\"糖尿病饮食\",\"followFlag\":\"0\"}]}"));
        backend.route("/im/authorize/serviceaccount/followTag", request -> {
            followed.add(request.data());
            return new JSONObject();
        });
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, backend, "13800000110", "施女士");
        UserInfo basic = new UserInfo();
        basic.setAccountId("40011");
        basic.setAccountName("糖友俱乐部");
        // The club carries its account id, its basic info and the HEALTH_CLUB business type; its
        // id 40011 is the serviceAccountId the follow request must carry.
        PublicNumber club = new PublicNumber();
        club.setAccountId("40011");
        club.setBasicInfo(basic);
        club.setBusType(PublicNumberBusinessType.HEALTH_CLUB.getValue());
        // as the club's content screen opens it from its "me" button
        me = Robolectric.buildActivity(PublicNumberMeActivity.class,
                new Intent(app, PublicNumberMeActivity.class).putExtra("publicNumber", club)).setup().get();
        TextView state = me.findViewById(R.id.tv_healthclub_state);
        // Waiting here makes every test start after the state reply has been applied.
        waitFor(() -> "院后".equals(state.getText().toString()));
        assertEquals("院后", state.getText().toString());
    }

    @Test
    public void aLabelIsFollowed() throws Exception {
        me.findViewById(R.id.ll_my_label).performClick();
        // The label page is built from the intent the click started, as the app would open it.
        PublicNumberMyLabelActivity labels = Robolectric.buildActivity(PublicNumberMyLabelActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        ListView list = labels.findViewById(R.id.activity_health_club_my_questionnaire_list_view);
        // The adapter may be set only once the reply arrives, so the wait checks it for null
        // first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        Button follow = row.findViewById(R.id.tv_review_or_fill_questionnaire);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // Following asks for confirmation, and the positive button of the latest dialog confirms
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(() -> "取消关注".equals(follow.getText().toString()));

        // Exactly one followTag request is sent, naming the club by account id and the tag by
        // name.
        assertEquals(1, followed.size());
        assertEquals("40011", followed.get(0).getString("serviceAccountId"));
        assertEquals("糖尿病饮食", followed.get(0).getString("tagName"));
        assertEquals("取消关注", follow.getText().toString());
    }

    @Test
    public void theQuestionnaireOfMyStateIsToBeFilled() throws Exception {
        me.findViewById(R.id.ll_my_questionnaire).performClick();
        PublicNumberMyQuestionnaireActivity questionnaires = Robolectric.buildActivity(PublicNumberMyQuestionnaireActivity.class,
                shadowOf(me).getNextStartedActivity()).setup().get();
        ListView list = questionnaires.findViewById(R.id.activity_health_club_my_questionnaire_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 is q1, which is not bound to the member's state, so it offers review; row 1 is q2,
        // bound to state s2, so it offers filling in.
        Button review = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_review_or_fill_questionnaire);
        Button fill = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_review_or_fill_questionnaire);
        assertEquals("查看", review.getText().toString());
        assertEquals("填写", fill.getText().toString());

        fill.performClick();
        // Filling in opens a web page whose webview_url extra is the q2 URL from the list reply.
        assertEquals("http://127.0.0.1/q2", shadowOf(questionnaires).getNextStartedActivity().getStringExtra("webview_url"));
    }
}
