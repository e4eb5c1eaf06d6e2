/*
 * Checks which endpoint the personal feed screen loads from, depending on the isOnlyEka extra, and
 * how a video cover of unknown size is framed. setUp routes the all-articles and hot-article
 * paging paths to two distinct one-row pages. Each handler records its request data in its own
 * list, so the test can tell which path was hit and with which targetAccountId. firstRow builds
 * the screen, polls until the adapter has a row, then binds row 0 to a fresh holder and reads its
 * content text.
 */
package com.oblerio.yixin.discover.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.utils.DensityUtils;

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
 * A person's feed screen lists all that the person published; opened from a doctor's card for the
 * doctor's eka videos only, it lists those from the person's hot-article endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalFeedActivityTest {

    /**
     * Copy-on-write lists, since the route handlers add to them on the backend's thread while the
     * test reads them.
     */
    private final List<JSONObject> askedAll = new CopyOnWriteArrayList<>();
    private final List<JSONObject> askedEka = new CopyOnWriteArrayList<>();

    /**
     * Builds a one-item answer holding a text-only feed whose content is the argument, so the
     * shown row reveals which endpoint answered.
     */
    private static JSONObject page(String content) {
        return JSON.parseObject("{\"dataList\":[{\"articleId\":\"9201\",\"viewType\":\"FEED_TYPE_ONLY_WORD\","
                + "\"accountId\":\"20001\",\"accountName\":\"王医生\",\"content\":\"" + content + "\",\"likeCount\":\"0\","
                + "\"shareCount\":\"0\",\"commentCount\":\"0\",\"publishTime\":\"2024-03-01 09:30:00\"}]}");
    }

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        backend.route("/im/authorize/circles/queryPersonArticleForPaging", request -> {
            askedAll.add(request.data());
            return page("普通动态：门诊时间调整");
        });
        backend.route("/im/authorize/circles/queryPersonHotArticleForPaging", request -> {
            askedEka.add(request.data());
            return page("医咖视频：颈椎保健操");
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000074", "吴医生");
    }

    /** Opens the screen the way ActivityUtils does and returns its first row's text. */
    private String firstRow(boolean onlyEka) throws Exception {
        // as ActivityUtils.startPersonalFeedActivity / startPersonalFeedActivityOnlyEka open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalFeedActivity.class);
        intent.putExtra("targetAccountId", "20001");
        // The extra is added only for eka mode; leaving it absent is the all-feeds case.
        if (onlyEka) {
            intent.putExtra("isOnlyEka", true);
        }
        PersonalFeedActivity activity = Robolectric.buildActivity(PersonalFeedActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Polls up to 1000 times; if nothing arrives, the assertTrue below fails instead of the
        // loop.
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        assertTrue(adapter.getItemCount() > 0);
        // Creating and binding through the adapter makes row 0 available even if the RecyclerView
        // has not laid out any children.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return ((TextView) holder.itemView.findViewById(R.id.tv_feed_content)).getText().toString();
    }

    @Test
    public void allFeedsOrOnlyEkaVideosOfThePerson() throws Exception {
        assertEquals("普通动态：门诊时间调整", firstRow(false));
        assertEquals("20001", askedAll.get(0).getString("targetAccountId"));

        assertEquals("医咖视频：颈椎保健操", firstRow(true));
        assertEquals("20001", askedEka.get(0).getString("targetAccountId"));
        // All-feeds still asked once proves that the eka-mode screen did not also call the
        // all-articles path.
        assertEquals(1, askedAll.size());
    }

    @Test
    public void aVideoCoverWhoseSizeIsNotKnownIsFramedAsASquare() {
        // as FeedAdapter sizes a video row's cover frame from the loaded cover
        int edge = (int) (DensityUtils.getScreenWidth(RuntimeEnvironment.getApplication()) * 0.6d);
        assertArrayEquals(new int[]{edge, edge},
                FeedActionHelper.calculateScaledSize(RuntimeEnvironment.getApplication(), 0, 0));
    }
}
