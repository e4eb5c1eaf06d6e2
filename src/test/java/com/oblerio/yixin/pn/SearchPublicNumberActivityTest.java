/*
 * Drives SearchPublicNumberActivity's keyword search for one busType against a StandInBackend
 * route. setUp records each search request's body in asked and answers with one account before
 * signing in. The first test checks the request fields and the first result row. The second test
 * routes the same path to page through 15-row results with a failing second fetch, and checks that
 * scrolling to the end retries the failed page.
 */
package com.oblerio.yixin.pn;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.core.pn.model.PublicNumberBusinessType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * Searching public numbers of one kind sends the keyword and kind to the backend and lists what it
 * finds.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPublicNumberActivityTest {

    private StandInBackend backend;
    /**
     * Holds the body of each search request in arrival order. It is written from the backend's
     * thread.
     */
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        // By default every search is answered with one account, 40001, named 糖尿病之家.
        backend.route("/im/authorize/serviceaccount/queryServiceAccountForBusType", new StandInBackend.Handler() {
            @Override
            public Object handle(StandInBackend.Request request) {
                asked.add(request.data());
                return JSON.parseObject("{\"dataList\":[{\"accountId\":\"40001\",\"busType\":1,"
                        + "\"basicInfo\":{\"accountId\":\"40001\",\"accountName\":\"糖尿病之家\"}}]}");
            }
        });
        // Sign-in comes after the route is set, so any search made from here on is already
        // answered.
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000006", "周医生");
    }


    @Test
    public void searchListsTheNumbersFound() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPublicNumberActivity.class);
        // The busType extra selects the kind of account that is searched.
        intent.putExtra("busType", PublicNumberBusinessType.PUBLIC_ACCOUNT.getValue());
        SearchPublicNumberActivity activity = Robolectric.buildActivity(SearchPublicNumberActivity.class, intent).setup().get();

        ((EditText) activity.findViewById(R.id.et_search_text)).setText("糖尿病");
        // Tapping the search icon sends the keyword typed into et_search_text.
        activity.findViewById(R.id.iv_icon_search).performClick();
        ListView list = activity.findViewById(R.id.activity_search_public_number_list_view);
        // Polls for up to 500 rounds of 10 ms, roughly 5 s. Each round idles the main looper so
        // that the posted result can reach the adapter, and polling stops at the first data row.
        for (int i = 0; i < 500 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The keyword is sent in the accountName field.
        assertEquals("糖尿病", asked.get(0).getString("accountName"));
        // PUBLIC_ACCOUNT is sent as busType "1".
        assertEquals("1", asked.get(0).getString("busType"));
        // The first data row sits after the header views.
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("糖尿病之家", ((TextView) row.findViewById(R.id.activity_search_public_number_item_friend_name)).getText().toString());
    }

    @Test
    public void aFailedLoadMoreCanBeTriedAgain() throws Exception {
        AtomicInteger fetches = new AtomicInteger();
        // Fetches 1 and 3 each return 15 rows, and fetch 2 fails with code 1. For i = 3 a row has
        // accountId 40103 and name 糖尿病之家3.
        backend.route("/im/authorize/serviceaccount/queryServiceAccountForBusType", request -> {
            if (fetches.incrementAndGet() == 2) {
                throw new StandInBackend.Failure(1, "服务器繁忙");
            }
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < 15; i++) {
                rows.append(i == 0 ? "" : ",").append("{\"accountId\":\"4010" + i + "\",\"busType\":1,"
                        + "\"basicInfo\":{\"accountId\":\"4010" + i + "\",\"accountName\":\"糖尿病之家" + i + "\"}}");
            }
            return JSON.parseObject("{\"dataList\":[" + rows + "]}");
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPublicNumberActivity.class);
        intent.putExtra("busType", PublicNumberBusinessType.PUBLIC_ACCOUNT.getValue());
        SearchPublicNumberActivity activity = Robolectric.buildActivity(SearchPublicNumberActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_search_text)).setText("糖尿病");
        activity.findViewById(R.id.iv_icon_search).performClick();
        RefreshableListView list = activity.findViewById(R.id.activity_search_public_number_list_view);
        // Fifteen data rows mean the first page has been shown.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 15);

        // scrolled to the end: the next page fails, and scrolling to the end again asks for it again
        int total = list.getAdapter().getCount();
        // A visible window of five rows ending at the last adapter item counts as reaching the end
        // and asks for the next page, which is fetch 2 and fails.
        list.onScroll(list, total - 5, 5, total);
        // The end-of-list scroll is repeated on each poll until the retry arrives as fetch 3.
        waitFor(() -> {
            list.onScroll(list, total - 5, 5, total);
            return fetches.get() == 3;
        });
        // Thirty rows means the retried page was appended after the first 15.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 30);

        // Exactly three fetches: the first page, the failed page and a single retry.
        assertEquals(3, fetches.get());
    }
}
