package com.oblerio.yixin.chat.care;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
 * account, and a grade opens the read-only rating screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingListActivityTest {

    private StandInBackend backend;
    private String askedFor;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/account/queryAllGradeForTarget", new StandInBackend.Handler() {
            @Override
            public Object handle(StandInBackend.Request request) {
                askedFor = request.data().getString("targetAccountId");
                return JSON.parseObject("{\"gradeList\":[{\"grade\":\"5\",\"note\":\"耐心细致\"},"
                        + "{\"grade\":\"3\",\"note\":\"回复慢\"}]}");
            }
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000001", "李医生");
    }


    @Test
    public void showsTheGradesOfTheTargetAndOpensOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingListActivity.class);
        intent.putExtra("channelId", "peer/1");
        intent.putExtra("targetAccountId", "20002");
        RatingListActivity activity = Robolectric.buildActivity(RatingListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.activity_rating_list_view);
        for (int i = 0; i < 500 && list.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("20002", askedFor);
        assertEquals(2, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("★★★★★", ((TextView) row.findViewById(R.id.rating_list_item_grade)).getText().toString());
        assertEquals("耐心细致", ((TextView) row.findViewById(R.id.rating_list_item_note)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("回复慢", ((Grade) opened.getSerializableExtra("grade")).getNote());
    }
}
