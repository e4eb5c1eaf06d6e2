/*
 * Routes the detail and createComment endpoints and records each request body in asked in arrival
 * order, so index 0 is the detail request and index 1 the sent comment. The comment list is filled
 * asynchronously, so the detail test polls the main looper until a data row exists beyond the
 * list's headers and footers. The face-delete test builds the first emoji page directly and clicks
 * its last cell, which acts as delete.
 */
package com.oblerio.yixin.discover.feed;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * A feed's detail screen asks the backend for the feed and its top comments and lists the
 * comments under the feed; a comment sent from its bottom bar adds one to the feed's comment count.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailActivityTest {

    private StandInBackend backend;
    /**
     * The route handlers may add to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        // Returns one feed with commentCount "1" and one top comment.
        backend.route("/im/authorize/circles/queryArticleDetail", request -> {
            asked.add(request.data());
            return JSON.parseObject("{\"articleId\":\"9001\",\"viewType\":\"FEED_TYPE_ONLY_WORD\",\"accountId\":\"20001\","
                    + "\"accountName\":\"王医生\",\"content\":\"术后第一周要多走动\",\"likeCount\":\"3\",\"shareCount\":\"0\","
                    + "\"commentCount\":\"1\",\"publishTime\":\"2024-03-01 09:30:00\",\"commentList\":[{\"commentId\":\"7001\","
                    + "\"accountId\":\"20002\",\"accountName\":\"李护士\",\"content\":\"说得对\",\"createTime\":\"2024-03-01 10:05:00\","
                    + "\"replyCommentCount\":\"0\"}]}");
        });
        backend.route("/im/authorize/circles/createComment", request -> {
            asked.add(request.data());
            // Echoes the sent content back as the new comment.
            return JSON.parseObject("{\"commentId\":\"7002\",\"accountId\":\"20003\",\"accountName\":\"赵医生\","
                    + "\"content\":\"" + request.data().getString("content") + "\",\"createTime\":\"2024-03-01 11:00:00\"}");
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000071", "赵医生");
    }


    @Test
    public void faceDeleteAfterALoneClosingBracketRemovesOneCharacter() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class).putExtra("feedId", "9001");
        FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.view_yuge_news_comment_bottom_bar_basic_bottom_et_comment);
        // The cursor sits after a "]" with no opening "[", so delete must treat it as plain text
        // and remove only that one character.
        input.setText("好]");
        input.setSelection(2);

        ViewPager pager = activity.findViewById(R.id.activity_chat_window_face_layout_pager_container);
        // instantiateItem builds page 0's grid without scrolling. The last cell is delete, so a
        // grid of 21 cells clicks position 20.
        GridView faces = (GridView) pager.getAdapter().instantiateItem(pager, 0);
        int delete = faces.getAdapter().getCount() - 1;
        faces.performItemClick(null, delete, delete);
        assertEquals("好", input.getText().toString());
    }

    @Test
    public void detailListsTheFeedsCommentsAndCountsANewOne() throws Exception {
        // as ActivityUtils.startFeedDetailActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class);
        intent.putExtra("feedId", "9001");
        FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.activity_feed_detail_comment_list_view);
        // Polls up to 500 rounds of 10 ms. The adapter may still be null, and a row only counts
        // once the total exceeds the header and footer count.
        for (int i = 0; i < 500 && (list.getAdapter() == null
                || list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("9001", asked.get(0).getString("articleId"));
        // The first data row sits at the position equal to the header count.
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("说得对", ((TextView) row.findViewById(R.id.top_comment_comment_content)).getText().toString());
        TextView count = activity.findViewById(R.id.tv_feed_comment_count);
        assertEquals("1", count.getText().toString());

        ((EditText) activity.findViewById(R.id.view_yuge_news_comment_bottom_bar_basic_bottom_et_comment)).setText("记下了");
        activity.findViewById(R.id.view_yuge_news_comment_bottom_bar_basic_send).performClick();
        // Waits until both requests are recorded and the count reads "2": the reply's "1" plus the
        // sent comment.
        waitFor(() -> asked.size() == 2 && "2".contentEquals(count.getText()));
        assertEquals("记下了", asked.get(1).getString("content"));
        assertEquals("2", count.getText().toString());
    }
}
