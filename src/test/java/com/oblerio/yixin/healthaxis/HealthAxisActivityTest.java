package com.oblerio.yixin.healthaxis;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The health axis shows the person's feed from the server, newest first, each entry drawn by its
 * kind: here a temperature log and a referral.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthAxisActivityTest {
    /**
     * This is the shared backend instance, and the tests register their routes on it.
     */
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/hFeed/queryHFeed", request -> {
            JSONObject temperature = new JSONObject();
            temperature.put("inspectDate", "2026-12-15 08:00:00");
            JSONObject attrs = new JSONObject();
            attrs.put("temperature", "37.8");
            temperature.put("metricsAttributeMap", attrs);
            JSONObject log = new JSONObject();
            // Catalog 001 with type 10004 is drawn as a temperature log. Its details travel as a
            // JSON string in extInfoAsJSON rather than as a nested object.
            log.put("id", "f2");
            log.put("busCatalog", "001");
            log.put("busType", "10004");
            // This timestamp is larger than the referral's, so the log is listed first when the
            // newest comes first.
            log.put("createTimestamp", "1765785600000");
            log.put("extInfoAsJSON", temperature.toJSONString());
            JSONObject referral = new JSONObject();
            referral.put("id", "f1");
            // Catalog 004 with an empty type is drawn as a referral. Its title and its appointment
            // date and time come from its extInfoAsJSON.
            referral.put("busCatalog", "004");
            referral.put("busType", "");
            referral.put("createTimestamp", "1733990400000");
            referral.put("extInfoAsJSON", "{\"title\":\"转诊至市人民医院心内科\",\"appointDate\":\"2024-12-20\",\"appointTime\":\"上午\"}");
            JSONArray feeds = new JSONArray();
            feeds.add(log);
            feeds.add(referral);
            JSONObject data = new JSONObject();
            data.put("queryComplete", "1");
            data.put("feeds", feeds);
            return data;
        });
    }

    @Test
    public void feedEntriesAreDrawnByTheirKind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String accountId = TestAccounts.signIn(app, backend, "13700000084", "孙八");
        Intent intent = new Intent(app, HealthAxisActivity.class);
        intent.putExtra("accountId", accountId);
        HealthAxisActivity activity = Robolectric.buildActivity(HealthAxisActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_view_health_axis);
        // Header and footer views are subtracted so the wait counts only feed rows; it passes once
        // both entries are listed.
        waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

        ListAdapter adapter = list.getAdapter();
        // Feed rows start after the header views, so every row index is offset by their count.
        int first = list.getHeaderViewsCount();
        View log = adapter.getView(first, null, list);
        // The temperature label, the reading from metricsAttributeMap and the inspect date become
        // the log's type, value and update time.
        assertEquals("体温", ((TextView) log.findViewById(R.id.tv_health_axis_health_log_type)).getText().toString());
        assertEquals("37.8", ((TextView) log.findViewById(R.id.tv_health_axis_health_log_value)).getText().toString());
        assertEquals("2026-12-15 08:00:00",
                ((TextView) log.findViewById(R.id.tv_health_axis_health_log_updatetime)).getText().toString());
        View referral = adapter.getView(first + 1, null, list);
        assertEquals("转诊至市人民医院心内科",
                ((TextView) referral.findViewById(R.id.tv_health_axis_referral_name)).getText().toString());
        // The appointment date and the appointment time are joined with a single space.
        assertEquals("2024-12-20 上午",
                ((TextView) referral.findViewById(R.id.tv_health_axis_referral_updatetime)).getText().toString());
    }

    @Test
    public void aLogShowsTheNameOfWhoRecordedIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String accountId = TestAccounts.signIn(app, backend, "13700000085", "孙九");
        // This log carries a sourceId naming the account that recorded it.
        JSONObject log = JSON.parseObject("{\"id\":\"f3\",\"busCatalog\":\"001\",\"busType\":\"10004\",\"createTimestamp\":\"1765785600000\"}");
        log.put("extInfoAsJSON", "{\"inspectDate\":\"2026-12-15 08:00:00\",\"sourceId\":\"90085\",\"metricsAttributeMap\":{\"temperature\":\"36.6\"}}");
        // Replaces this test's feed route with one holding only that log.
        backend.route("/im/authorize/hFeed/queryHFeed", request -> JSON.parseObject("{\"queryComplete\":\"1\"}").fluentPut("feeds", new JSONArray().fluentAdd(log)));
        // The account lookup returns the recorder's account only when the requested id list
        // contains its id, and an empty object otherwise, so the name can appear only if the
        // screen asks for that id.
        backend.route("/im/authorize/account/queryAccount", request -> request.data().getJSONArray("accountIdList").contains("90085")
                ? JSON.parseObject("{\"90085\":{\"accountId\":\"90085\",\"accountName\":\"王护士\",\"accountType\":1}}") : new JSONObject());
        Intent intent = new Intent(app, HealthAxisActivity.class);
        intent.putExtra("accountId", accountId);
        HealthAxisActivity activity = Robolectric.buildActivity(HealthAxisActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_view_health_axis);
        int first = list.getHeaderViewsCount();
        // The name comes from a second request made after the feed, so the wait rebuilds the first
        // row until the recorder's name shows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > first + list.getFooterViewsCount()
                && "王护士".equals(((TextView) list.getAdapter().getView(first, null, list)
                        .findViewById(R.id.tv_health_axis_record_name)).getText().toString()));

        View entry = list.getAdapter().getView(first, null, list);
        assertEquals("王护士", ((TextView) entry.findViewById(R.id.tv_health_axis_record_name)).getText().toString());
    }
}
