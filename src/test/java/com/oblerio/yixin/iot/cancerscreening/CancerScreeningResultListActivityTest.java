/*
 * Tests the list of screening results against a backend whose queryTasks route always returns the
 * same two results. The test waits for both rows, then types into the search box and checks the
 * list and the empty view after each filter. It also checks that clicking a row passes the
 * selected result to the detail screen.
 */
package com.oblerio.yixin.iot.cancerscreening;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.model.CancerScreeningResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The screening results of the signed-in person: the server's list is shown, the search narrows
 * it by title, and a row opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class CancerScreeningResultListActivityTest {
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        // Both the base URL and the test server URL point at the backend, so every request this
        // screen sends reaches the route below.
        URLConfig.baseUrl = backend.getBaseUrl();
        URLConfig.testServerUrl = URLConfig.baseUrl;
        backend.route("/im/authorize/kangZhiXingCancer/queryTasks", request -> {
            JSONArray list = new JSONArray();
            list.add(result("口腔癌筛查", 3));
            list.add(result("宫颈癌筛查", 1));
            JSONObject data = new JSONObject();
            data.put("dataList", list);
            return data;
        });
    }

    /**
     * Builds one result row the way queryTasks returns it: a title, a progress value and a fixed
     * creation time.
     */
    private static JSONObject result(String title, int progress) {
        JSONObject r = new JSONObject();
        r.put("title", title);
        r.put("progress", progress);
        r.put("createTime", 1765782000000L);
        return r;
    }

    @Test
    public void resultsAreListedSearchedAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, backend, "13700000083", "钱七");
        CancerScreeningResultListActivity activity = Robolectric.buildActivity(CancerScreeningResultListActivity.class,
                new Intent(app, CancerScreeningResultListActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.cancer_screening_result_listview);
        // The list fills asynchronously; the empty view is checked only once both rows are in.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.cancer_screening_result_empty_view).getVisibility());

        ((EditText) activity.findViewById(R.id.et_search_text)).setText("宫颈");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CancerScreeningResultDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("宫颈癌筛查", ((CancerScreeningResult) detail.getSerializableExtra("cancerResult")).getTitle());

        ((EditText) activity.findViewById(R.id.et_search_text)).setText("肺癌");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancer_screening_result_empty_view).getVisibility());
    }
}
