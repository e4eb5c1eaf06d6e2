package com.oblerio.yixin.healthlog;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.StandInBackend;

/**
 * Recording one's blood sugar: the kind is picked first, the reading is saved with its kind, and
 * each tab lists only the readings of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLogGlycemiaActivityTest {

    /**
     * The 640dp screen height leaves room below the chart and calendar, so the list rows are laid
     * out on screen.
     */
    @Test
    @Config(qualifiers = "h640dp")
    public void postprandialReadingIsSavedAndListedUnderItsTab() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        HealthLogService service = new HealthLogService(backend);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HealthLogGlycemiaActivity.class);
        intent.putExtra("accountId", TestAccounts.signIn(app, backend, "13700000085", "吴九"));
        HealthLogGlycemiaActivity activity = Robolectric.buildActivity(HealthLogGlycemiaActivity.class, intent).setup().get();

        // Once the postprandial kind is picked, the latest popup is the value input.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_postprandial_glycemia).performClick();
        android.view.View input = shadowOf(app).getLatestPopupWindow().getContentView();
        // The default value is captured so the saved and listed readings can be compared with it
        // without fixing a number.
        String shown = ((TextView) input.findViewById(R.id.health_log_blood_sugar_popup_value)).getText().toString();
        input.findViewById(R.id.health_log_popup_ok_btn).performClick();
        waitFor(() -> !service.logs.isEmpty());
        JSONObject saved = service.logs.get(0);
        assertEquals("10003", saved.getString("metricsId"));
        assertEquals(shown, saved.getJSONObject("metricsAttributeMap").getString("glycemia"));
        // Postprandial readings are stored with type 2, while fasting ones use 1.
        assertEquals("2", saved.getJSONObject("metricsAttributeMap").getString("type"));

        ListView list = (ListView) activity.findViewById(R.id.record_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // the day's chart and the calendar above keep their own heights, so on a phone's screen
        // the rows are laid out below them
        waitFor(() -> list.getChildCount() > 0 && list.getGlobalVisibleRect(new Rect()));
        assertTrue(list.getGlobalVisibleRect(new Rect()));
        assertEquals(shown, ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.list_view_item_health_log_record_value)).getText().toString());
        activity.findViewById(R.id.tv_chose_fasting_glycemia).performClick();
        // The fasting tab lists only its own kind, so the postprandial reading leaves it empty.
        assertEquals(0, list.getAdapter().getCount());
    }
}
