package com.oblerio.yixin.healthlog;

import static com.oblerio.yixin.TestWaits.waitFor;
import static com.oblerio.yixin.healthlog.HealthLogActivityTest.attributes;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.core.date.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The step log as the step card opens it: today's count is the larger of the phone's and the
 * server's, with the distance and energy worked out from it, and the month is drawn as a chart.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthLogStepActivityTest {

    @Test
    public void todayShowsTheLargerCountWithDistanceAndEnergy() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        HealthLogService service = new HealthLogService(backend);
        service.add("10008", DateUtils.getToday() + " 20:00:00", attributes("count", "4500"));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HealthLogStepActivity.class);
        intent.putExtra("accountId", TestAccounts.signIn(app, backend, "13700000088", "冯二"));
        intent.putExtra("todayCount", "3200");
        HealthLogStepActivity activity = Robolectric.buildActivity(HealthLogStepActivity.class, intent).setup().get();

        TextView steps = (TextView) activity.findViewById(R.id.tv_step_value);
        waitFor(() -> "4500".equals(steps.getText().toString()));
        assertEquals("4500", steps.getText().toString());
        assertEquals("2.7", ((TextView) activity.findViewById(R.id.tv_distance_value)).getText().toString());
        // energy = weight (70 kg unless the card passes one) x km x 1.036
        assertEquals("195.8", ((TextView) activity.findViewById(R.id.tv_energy_value)).getText().toString());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ll_step_view)).getChildCount());
    }
}
