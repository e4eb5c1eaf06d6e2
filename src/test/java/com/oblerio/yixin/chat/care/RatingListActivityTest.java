/*
 * Tests the rating list and rating screens in Robolectric against two backend routes set up before
 * each test. One returns two fixed grades and records the target asked for; the other records the
 * submitted grade and echoes a 4. openList opens the list for target 20002 in channel peer/1 and
 * waits for both rows, and the list and form tests build on it. The last test opens the rating
 * screen with no extras.
 */
package com.oblerio.yixin.chat.care;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.model.Grade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The rating list of a consultation's creator shows the grades that the backend holds for that
 * account, a grade opens the read-only rating screen, and the title bar's action opens the rating
 * form, whose grade is sent and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingListActivityTest {

    /**
     * Filled by the route handlers and read by the assertions after the screens have called the
     * backend.
     */
    private StandInBackend backend;
    private String askedFor;
    private JSONObject graded;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/account/queryAllGradeForTarget", new StandInBackend.Handler() {
            @Override
            public Object handle(StandInBackend.Request request) {
                // Keeps the target id from the request, so the test can check that the list asked
                // for the account in its intent.
                askedFor = request.data().getString("targetAccountId");
                return JSON.parseObject("{\"gradeList\":[{\"grade\":\"5\",\"note\":\"耐心细致\"},"
                        + "{\"grade\":\"3\",\"note\":\"回复慢\"}]}");
            }
        });
        backend.route("/im/authorize/account/gradeService", request -> {
            graded = request.data();
            return JSON.parseObject("{\"grade\":\"4\",\"note\":\"很专业\"}");
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000001", "李医生");
    }


    private RatingListActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingListActivity.class);
        intent.putExtra("channelId", "peer/1");
        intent.putExtra("targetAccountId", "20002");
        RatingListActivity activity = Robolectric.buildActivity(RatingListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.activity_rating_list_view);
        // Both fixed grades must be listed before a test uses the list.
        waitFor(() -> list.getAdapter().getCount() == 2);
        return activity;
    }

    @Test
    public void showsTheGradesOfTheTargetAndOpensOne() throws Exception {
        RatingListActivity activity = openList();
        ListView list = activity.findViewById(R.id.activity_rating_list_view);

        assertEquals("20002", askedFor);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        // Grade 5 renders as five filled stars.
        assertEquals("★★★★★", ((TextView) row.findViewById(R.id.rating_list_item_grade)).getText().toString());
        assertEquals("耐心细致", ((TextView) row.findViewById(R.id.rating_list_item_note)).getText().toString());

        // Clicking position 1 opens the second grade, 3 with 回复慢, passed as a serialized Grade.
        list.performItemClick(row, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("回复慢", ((Grade) opened.getSerializableExtra("grade")).getNote());
    }

    @Test
    public void aRatingGivenFromTheListIsSentAndListed() throws Exception {
        RatingListActivity activity = openList();
        activity.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, form).setup().get();
        // Committing before a star is picked shows the toast asking for a score.
        rating.findViewById(R.id.activity_rating_commit).performClick();
        assertEquals("您还没有打分", latestToast());

        ((LinearLayout) rating.findViewById(R.id.activity_rating_container)).getChildAt(3).performClick();
        ((EditText) rating.findViewById(R.id.activity_rating_et)).setText("很专业");
        // Child 3 of the star container is the fourth star, so grade 4 is sent with the typed
        // note; busId carries the list's channelId extra.
        rating.findViewById(R.id.activity_rating_commit).performClick();
        waitFor(rating::isFinishing);
        assertEquals("peer/1", graded.getString("busId"));
        assertEquals("20002", graded.getString("targetAccountId"));
        assertEquals("4", graded.getString("grade"));
        assertEquals("很专业", graded.getString("note"));

        // Hands the rating screen's result back to the list, which then holds three grades with
        // the new one first: 4 of 5 gives ★★★★☆.
        shadowOf(activity).receiveResult(form, shadowOf(rating).getResultCode(), shadowOf(rating).getResultIntent());
        ListView list = activity.findViewById(R.id.activity_rating_list_view);
        assertEquals(3, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("★★★★☆", ((TextView) row.findViewById(R.id.rating_list_item_grade)).getText().toString());
    }

    @Test
    public void theRatingScreenOpensWithNeitherTargetNorGrade() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class);
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        // With neither extra the screen still opens, its note field empty.
        assertEquals("", ((EditText) rating.findViewById(R.id.activity_rating_et)).getText().toString());
    }
}
