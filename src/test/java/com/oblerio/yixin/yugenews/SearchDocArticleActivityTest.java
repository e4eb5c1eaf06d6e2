/*
 * Checks the doctors' article search against one backend route. The route records each request and
 * answers a hit with a total of 23 only for one keyword, and an empty list otherwise. search()
 * types a keyword, clicks the search icon, waits for the request count to reach a target, and then
 * idles the main looper so the answer is shown. The test searches twice and checks the total, the
 * first row and then the no-result view.
 */
package com.oblerio.yixin.yugenews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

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
 * Searching the doctors' articles sends the keyword, lists the found articles with the server's
 * total; a keyword that finds nothing shows the no-result view.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchDocArticleActivityTest {

    /**
     * Request bodies are kept in order; search() polls its size to know that a request went out.
     */
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        // Any keyword other than the known one gets totalCount 0 and an empty list.
        backend.route("/im/article/searchDoctorArticleList.do", request -> {
            asked.add(request.data());
            return "高血压".equals(request.data().getString("searchText"))
                    ? JSON.parseObject("{\"totalCount\":23,\"list\":[{\"iD\":81,\"title\":\"高血压的家庭护理\",\"accountId\":\"20001\",\"articleTagsList\":[]}]}")
                    : JSON.parseObject("{\"totalCount\":0,\"list\":[]}");
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000076", "冯医生");
    }

    /**
     * answers is the total number of requests expected so far; it is 1 after the first search and
     * 2 after the second.
     */
    private static void search(SearchDocArticleActivity activity, String keyword, int answers, List<?> asked)
            throws Exception {
        ((EditText) activity.findViewById(R.id.et_search_text)).setText(keyword);
        activity.findViewById(R.id.iv_icon_search).performClick();
        // The wait for the request is at most 1000 × 10 ms, or about 10 s, and it stops early once
        // enough have arrived.
        for (int i = 0; i < 1000 && asked.size() < answers; i++) {
            Thread.sleep(10);
        }
        // The looper is idled 50 times with 10 ms sleeps, about 0.5 s in all, so the answer posted
        // back to the main thread is applied before the assertions.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void foundArticlesAreListedAndNothingFoundShowsTheEmptyView() throws Exception {
        SearchDocArticleActivity activity = Robolectric.buildActivity(SearchDocArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchDocArticleActivity.class)).setup().get();

        search(activity, "高血压", 1, asked);
        assertEquals("高血压", asked.get(0).getString("searchText"));
        // The total shown is the server's totalCount, not the one row returned.
        assertEquals("23", ((TextView) activity.findViewById(R.id.tv_search_result_total_num)).getText().toString());
        ListView list = activity.findViewById(R.id.activity_search_yuge_news_list_view);
        // Headers come before the results, so the first result is at getHeaderViewsCount().
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("高血压的家庭护理",
                ((TextView) row.findViewById(R.id.listview_item_doc_article_list_title)).getText().toString());

        search(activity, "罕见病名", 2, asked);
        // The second keyword gets an empty answer, so the no-result view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_result).getVisibility());
    }
}
