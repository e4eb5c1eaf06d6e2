/*
 * Checks the doctors' articles screen against two backend routes: one answers the tag bar and one
 * answers article pages. Every article-list request body is recorded in asked, so tests can check
 * the category, type and page fields the screen sent. The list route fails once for the page named
 * in failingPage, which lets one test check that the same page is asked for again. firstTitle
 * reads the first data row, and pagesAsked pulls out the page numbers of list requests in the
 * order they were sent.
 */
package com.oblerio.yixin.yugenews;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.component.RefreshableListView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The doctors' articles screen lists the articles of all categories; a tap on an article-type tag
 * asks for that type's articles under all categories.
 */
@RunWith(RobolectricTestRunner.class)
public class DocArticleActivityTest {

    /**
     * Request bodies are kept in arrival order. A copy-on-write list lets the test thread read
     * while the route handler appends.
     */
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();
    /**
     * This names the page whose next request fails. It is cleared after one failure, so the retry
     * of that page succeeds.
     */
    private volatile String failingPage;

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        // The tags route gives two categories, -1 and 1, and one article type, id 7. The grid
        // shows them in that order, so the type sits at position 2.
        backend.route("/im/article/queryTags.do", request -> JSON.parseObject(
                "{\"articleCategory\":[{\"id\":-1,\"name\":\"全部\"},{\"id\":1,\"name\":\"原创\"}],"
                        + "\"articleType\":[{\"id\":7,\"name\":\"心内科\"}]}"));
        backend.route("/im/article/getDoctorArticleList.do", request -> {
            asked.add(request.data());
            // When failingPage is null, no page matches, because equals(null) is false.
            if (request.data().getString("currentPage").equals(failingPage)) {
                failingPage = null;
                throw new StandInBackend.Failure(1, "服务器繁忙");
            }
            // Type 7 gets its own title, so a change in the first row shows that the type filter
            // was sent.
            String title = "7".equals(request.data().getString("articleTypeId")) ? "房颤患者的日常管理" : "春季过敏怎么办";
            return JSON.parseObject("{\"dataList\":[{\"iD\":91,\"title\":\"" + title + "\",\"accountId\":\"20001\","
                    + "\"articleTagsList\":[]}]}");
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000078", "卫医生");
    }

    /**
     * Returns null while the adapter holds only headers and footers. Otherwise it returns the
     * title of the first row after the headers.
     */
    private static String firstTitle(ListView list) {
        if (list.getAdapter().getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount()) {
            return null;
        }
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.listview_item_doc_article_list_title)).getText().toString();
    }

    @Test
    public void listsAllArticlesThenATypesArticles() throws Exception {
        DocArticleActivity activity = Robolectric.buildActivity(DocArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocArticleActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.activity_doc_article_list_view);
        GridView tags = activity.findViewById(R.id.gridView_all_tags);
        // The test waits for both the first page and the tag grid, because the click below needs
        // the grid's adapter.
        waitFor(() -> firstTitle(list) != null && tags.getAdapter() != null);
        assertEquals("春季过敏怎么办", firstTitle(list));
        // The first request asks for category -1, the all-categories entry.
        assertEquals("-1", asked.get(0).getString("articleCategory"));

        // 全部, 原创, then the article type 心内科
        tags.performItemClick(null, 2, 2);
        // The type click starts a new request, and the list shows its result once the first title
        // changes.
        waitFor(() -> "房颤患者的日常管理".equals(firstTitle(list)));
        assertEquals("房颤患者的日常管理", firstTitle(list));
        // Choosing a type keeps the category at -1, so the type is asked for under all categories.
        assertEquals("-1", asked.get(asked.size() - 1).getString("articleCategory"));
    }

    @Test
    public void scrollingToTheEndLoadsEachPageInTurnAndAFailedOneAgain() throws Exception {
        // It is set before the activity starts, so the first request for page 2 fails.
        failingPage = "2";
        DocArticleActivity activity = Robolectric.buildActivity(DocArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocArticleActivity.class)).setup().get();
        RefreshableListView list = activity.findViewById(R.id.activity_doc_article_list_view);
        waitFor(() -> firstTitle(list) != null);

        // scrolled to the end each time the list has answered: page 2 fails, then comes, then page 3
        for (int n = 2; n <= 4; n++) {
            // A final copy of n for the lambda.
            int pages = n;
            // Each poll scrolls to the last item and then checks the count. For n = 2 it waits for
            // pages 1 and 2 (the failed one), for n = 3 for the retry of 2, and for n = 4 for page
            // 3.
            waitFor(() -> {
                int total = list.getAdapter().getCount();
                list.onScroll(list, total - 1, 1, total);
                return pagesAsked().size() >= pages;
            });
        }
        assertEquals(Arrays.asList("1", "2", "2", "3"), pagesAsked());
    }

    /**
     * Only requests with pageSize "12" are counted, and each gives its currentPage in the order it
     * was sent.
     */
    private List<String> pagesAsked() {
        return asked.stream().filter(data -> "12".equals(data.getString("pageSize")))
                .map(data -> data.getString("currentPage")).collect(Collectors.toList());
    }
}
