/*
 * Exercises the MissionTracker singleton directly, with no activity. Share events and reading
 * marks are checked on the stored MissionData, while step-counter readings pass through a shadow
 * sensor and are checked on today's StepData.
 */
package com.oblerio.yixin.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.MissionData;
import com.oblerio.yixin.core.model.MissionDataType;
import com.oblerio.yixin.core.model.StepData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import backend.StandInBackend;

/**
 * Mission points tracked on the device: each shared page counts once, and reading time adds up
 * per page between start and end.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionTrackerTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13300000006", "吴八");
    }


    @Test
    public void aPageSharedTwiceCountsOnce() {
        // Two events for the same page and one for another; the stored extData keeps one key per
        // page, so the count is 2, not 3.
        MissionTracker.INSTANCE.recordShareEvent("https://m.example/a");
        MissionTracker.INSTANCE.recordShareEvent("https://m.example/a");
        MissionTracker.INSTANCE.recordShareEvent("https://m.example/b");

        MissionData share = BusinessLogic.getMissionDataByType(MissionDataType.SHARE);
        JSONObject urls = JSON.parseObject(share.getExtData());
        assertEquals(2, urls.size());
        assertTrue(urls.containsKey("https://m.example/a") && urls.containsKey("https://m.example/b"));
    }

    @Test
    public void readingTimeAddsUpPerPage() throws Exception {
        // The record is made with null and passed to both marks, which update its duration and
        // extData, as the later reads of the same object show.
        MissionData read = MissionDataFactory.createReadArticleData(null);
        MissionTracker.INSTANCE.markStart("https://m.example/a", read);
        // Each 30 ms sleep puts a floor under the measured span, so the first duration is at least
        // 30 and the second total at least 30 more.
        Thread.sleep(30);
        MissionTracker.INSTANCE.markEnd("https://m.example/a", read);
        long first = read.getDuration();
        MissionTracker.INSTANCE.markStart("https://m.example/a", read);
        Thread.sleep(30);
        MissionTracker.INSTANCE.markEnd("https://m.example/a", read);

        assertTrue(first >= 30);
        assertTrue(read.getDuration() >= first + 30);
        // The page's entry is a comma-joined string whose first field equals the running duration;
        // its second field stays "0" here.
        String[] record = JSON.parseObject(read.getExtData()).getString("https://m.example/a").split(",");
        assertEquals(String.valueOf(read.getDuration()), record[0]);
        assertEquals("0", record[1]);
    }

    @Test
    public void stepsWalkedBeforeEachRebootStillCountForToday() {
        // A step-counter sensor is registered on the shadow SensorManager so that reportSteps has
        // one to listen to.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(counter);
        // 1200 steps, a reboot, 500 more (300 then 800 since boot), another reboot, then 100
        for (int total : new int[]{5000, 6200, 300, 800, 100}) {
            MissionTracker.INSTANCE.reportSteps();
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(counter).setValues(new float[]{total}).build());
        }

        // Today's record is keyed by today's date and the account id, joined with an underscore.
        StepData today = BusinessLogic.getStepDataByKey(DateUtils.getToday() + "_"
                + SessionStore.getAccountId(RuntimeEnvironment.getApplication()));
        // 5000 is the first reading, then 6200 adds 1200; 300 falls below 6200 and counts in full;
        // 800 adds 500; 100 falls again and counts in full: 1200+300+500+100 = 2100.
        assertEquals(2100, today.getLatestStepCount());
    }
}
