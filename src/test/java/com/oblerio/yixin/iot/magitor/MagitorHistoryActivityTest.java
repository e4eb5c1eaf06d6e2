/*
 * Checks the Magitor history screen against xml records written straight into the account's folder
 * under MagitorPaths.magitorPath, each named by a timestamp key plus ".xml". Each case writes its
 * records first, then builds the activity and idles the main looper so the list is filled before
 * it is read. Clicking a row is expected to start MagitorMeasureResultActivity with an ECGData
 * extra under "ecgdata". The second case builds that result screen from the started intent and
 * checks the first grid item.
 */
package com.oblerio.yixin.iot.magitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.iot.magitor.activity.MagitorHistoryActivity;
import com.oblerio.yixin.iot.magitor.activity.MagitorMeasureResultActivity;
import com.oblerio.yixin.iot.magitor.bean.ECGData;
import com.oblerio.yixin.iot.magitor.util.MagitorPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The Magitor history lists the account's records, newest first, and opens a record's result.
 */
@RunWith(RobolectricTestRunner.class)
public class MagitorHistoryActivityTest {

    /**
     * Writes the smallest record the list reads: a version header and a MeasureEndTime. The text
     * is encoded as UTF-8 because the time holds non-ASCII characters. The file is named key +
     * ".xml".
     */
    private static void record(File dir, String key, String end) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, key + ".xml"));
        out.write(("<MAGICMED><XMLInfo><Version>1</Version></XMLInfo><DataInfo><MeasureEndTime>" + end
                + "</MeasureEndTime></DataInfo></MAGICMED>").getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void recordsAreListedNewestFirstAndOpenTheirResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The folder is per account, so the records must sit under the id SessionStore returns for
        // this application; mkdirs creates the whole path on a fresh run.
        File dir = new File(MagitorPaths.magitorPath + File.separator + SessionStore.getAccountId(app));
        dir.mkdirs();
        // The second record is later in both its key and its end time, so whichever of the two the
        // list sorts by, it must come out at row 0.
        record(dir, "2026-12-14-20-30-00", "2026年12月14日 21:00:00");
        record(dir, "2026-12-15-08-30-00", "2026年12月15日 09:00:00");

        MagitorHistoryActivity activity = Robolectric.buildActivity(MagitorHistoryActivity.class,
                new Intent(app, MagitorHistoryActivity.class)).setup().get();
        // Idling lets any work the activity posts while loading the records finish before the
        // adapter is counted.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) activity.findViewById(R.id.activity_ecg_file_list_view);
        assertEquals(2, list.getAdapter().getCount());

        // Row 0 is built with no recycled view and clicked as a tap would be; that click must
        // start the result screen.
        list.getAdapter().getView(0, null, list).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagitorMeasureResultActivity.class.getName(), opened.getComponent().getClassName());
        ECGData data = (ECGData) opened.getSerializableExtra("ecgdata");
        assertEquals("2026-12-15-08-30-00", data.getECGDIAG_date());
        // The address is the folder plus the bare key, without the ".xml" that record adds to the
        // file name.
        assertEquals(new File(dir, "2026-12-15-08-30-00").getAbsolutePath(), data.getECGDATA_address());
    }

    @Test
    public void aRecordWithoutHeartRatesOpensItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(MagitorPaths.magitorPath + File.separator + SessionStore.getAccountId(app));
        dir.mkdirs();
        // The heart-rate summary is set to overall max 80, min 60 and average 70. The loop then
        // adds each listed count or ratio with the value 0, so every one of those fields is
        // present in MeasureInfo.
        StringBuilder info = new StringBuilder("<HR_Overall_Max>80</HR_Overall_Max><HR_Overall_Min>60</HR_Overall_Min><HR_Overall_Avg>70</HR_Overall_Avg>");
        for (String key : new String[]{"AF_Burden", "AF_Longest", "Pause_nEps", "Pause_Shortest", "Pause_Longest", "VT_nEps",
                "SVT_nEps", "VE_Triplet_Ratio", "VE_Isolated_Ratio", "VE_Couplet_Ratio", "SVE_Ratio"}) {
            info.append('<').append(key).append(">0</").append(key).append('>');
        }
        FileOutputStream out = new FileOutputStream(new File(dir, "2026-12-15-08-30-00.xml"));
        out.write(("<MAGICMED><XMLInfo><Version>1</Version></XMLInfo><DataInfo><MeasureEndTime>2026年12月15日 09:00:00"
                + "</MeasureEndTime></DataInfo><MeasureInfo>" + info + "</MeasureInfo></MAGICMED>").getBytes("UTF-8"));
        out.close();

        MagitorHistoryActivity history = Robolectric.buildActivity(MagitorHistoryActivity.class,
                new Intent(app, MagitorHistoryActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) history.findViewById(R.id.activity_ecg_file_list_view);
        list.getAdapter().getView(0, null, list).performClick();
        // The result screen is built from the exact intent the click started, so it receives the
        // same ECGData extra.
        MagitorMeasureResultActivity result = Robolectric.buildActivity(MagitorMeasureResultActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        // Runs main-looper tasks that fall due within the next 300 ms, covering any work posted
        // with a delay of up to that long before the grid is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Item 0 of the grid is expected to be the HR_Overall_Max value, 80, as text.
        assertEquals("80", ((GridView) result.findViewById(R.id.magitor_rl_measresult_item_root)).getAdapter().getItem(0));
    }
}
