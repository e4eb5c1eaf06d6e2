/*
 * Checks the news screen against four backend routes: the tag list, the new-news count, and one
 * news page each for all tags and for tag 3. news() builds a one-item page with a given title. The
 * test waits for both the tag bar and a news row, checks the first title and the tag count, taps
 * the only tag, and waits for that tag's news to replace the list.
 */
package com.oblerio.yixin.yugenews;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The news screen lists the newest news of all tags, shows the tag bar from the server, and a tap
 * on a tag lists that tag's news.
 */
@RunWith(RobolectricTestRunner.class)
public class YugeNewsActivityTest {

    /**
     * Builds a one-item dataList with imgShowType "1". firstTitle reads the title through the
     * small-image row's TextView id.
     */
    private static String news(String title) {
        return "{\"dataList\":[{\"id\":501,\"imgShowType\":\"1\",\"title\":\"" + title + "\",\"tags\":\"\"}]}";
    }

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        // The tag list holds one tag, tid 3.
        backend.route("/news/queryEffTags.do", request -> JSON.parseObject("{\"dataList\":[{\"tid\":3,\"name\":\"康复\"}]}"));
        backend.route("/news/hasNewNews.do", request -> JSON.parseObject("{\"count\":\"0\"}"));
        // The last path segment picks the tag: -1 for all news, and 3 for the tag that
        // queryEffTags returns.
        backend.route("/news/queryForYugeMedical/0/12/-1.do", request -> JSON.parseObject(news("冬季流感预防指南")));
        backend.route("/news/queryForYugeMedical/0/12/3.do", request -> JSON.parseObject(news("腰椎术后如何锻炼")));
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000075", "郑医生");
    }

    /**
     * There is no empty check here; it is called only after the wait has seen a data row.
     */
    private static String firstTitle(ListView list) {
        int row = list.getHeaderViewsCount();
        return ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.tv_title_listview_item_yuge_news_type_one_small_img)).getText().toString();
    }

    @Test
    public void listsAllNewsThenATagsNews() throws Exception {
        // as ActivityUtils.startYugeNewsActivity opens it
        YugeNewsActivity activity = Robolectric.buildActivity(YugeNewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YugeNewsActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.activity_yuge_news_list_view);
        GridView tagBar = activity.findViewById(R.id.gridView_all_tags);
        // a tag is pressed once the bar shows it
        waitFor(() -> tagBar.getChildCount() > 0
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("冬季流感预防指南", firstTitle(list));
        // The bar's adapter holds only the one tag from the server.
        assertEquals(1, tagBar.getAdapter().getCount());

        // Position 0 is the tid-3 tag, so the screen requests the page ending in 3.do.
        tagBar.performItemClick(null, 0, 0);
        waitFor(() -> "腰椎术后如何锻炼".equals(firstTitle(list)));
        assertEquals("腰椎术后如何锻炼", firstTitle(list));
    }
}
