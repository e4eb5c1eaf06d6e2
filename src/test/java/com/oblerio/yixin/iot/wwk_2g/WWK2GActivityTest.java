/*
 * Runs WWK2GActivity with the extras EcgInfoActivity passes and feeds it samples through
 * BluetoothIBridgeManager's static receive method and reachable list, with no real recorder
 * involved. Each case opens the screen for one second, taps start, and, when the recorder is
 * reachable, pushes 500 samples of 24 bytes each, one second at 500 Hz. After the looper idles,
 * the result intent is checked for the xml file name, and the written file is parsed with
 * org.json's XML converter. A recorder missing from reachable must leave the screen showing an
 * error.
 */
package com.oblerio.yixin.iot.wwk_2g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.IoUtils;
import com.oblerio.yixin.iot.ecgmac.bluetooth.BluetoothIBridgeManager;
import com.oblerio.yixin.iot.ecgmac.ui.EcgHelper;

import org.json.JSONObject;
import org.json.XML;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A 2G recording as EcgInfoActivity starts it: the recorder streams twelve leads at 500 Hz, and
 * once the chosen seconds are in, the screen writes the ECG xml and hands its name back.
 */
@RunWith(RobolectricTestRunner.class)
public class WWK2GActivityTest {
    /**
     * Stored as the latest MAC in EcgHelper and added to reachable by the cases that expect the
     * recorder to connect.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // EcgHelper keeps its preferences and MAC in static fields, so they are set afresh for
        // each case. Clearing reachable means no recorder connects unless a case adds one.
        EcgHelper.prefs = app.getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE);
        EcgHelper.setLatestMac(MAC);
        BluetoothIBridgeManager.reachable.clear();
    }

    /**
     * Builds the screen for the given recording length in seconds; with 1, the screen needs 500
     * samples.
     */
    private WWK2GActivity open(int seconds) {
        // the extras EcgInfoActivity.startEcgMeasure and buildMeasureBundle put
        Intent intent = new Intent(app, WWK2GActivity.class);
        intent.putExtra("Patient_ID", "110101199003071234");
        intent.putExtra("Patient_Name", "张三");
        intent.putExtra("Gender", 1);
        intent.putExtra("Age", 36);
        intent.putExtra("Acquisition_Time", seconds);
        return Robolectric.buildActivity(WWK2GActivity.class, intent).setup().get();
    }

    /** One sample: lead k holds base + k, little-endian. */
    private static byte[] sample(int base) {
        byte[] b = new byte[24];
        for (int k = 0; k < 12; k++) {
            int v = base + k;
            // Each lead takes two bytes, low byte first, so 12 leads make 24 bytes. A negative
            // value such as -99 keeps its sign in the high byte through the shift.
            b[2 * k] = (byte) v;
            b[2 * k + 1] = (byte) (v >> 8);
        }
        return b;
    }

    @Test
    public void fullRecordingIsWrittenAndReturned() throws Exception {
        BluetoothIBridgeManager.reachable.add(MAC);
        WWK2GActivity activity = open(1);
        activity.findViewById(R.id.wwk2g_start).performClick();

        for (int i = 0; i < 500; i++) {
            // Even samples have base 100 and odd ones -100, so lead 1 alternates between 101 and
            // -99.
            BluetoothIBridgeManager.receive(sample(i % 2 == 0 ? 100 : -100));
        }
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("XMLFileName");
        // The file name holds the patient id and ends with the patient name, so both extras
        // reached the writer.
        assertTrue(path.contains("110101199003071234_") && path.endsWith("_张三.xml"));
        JSONObject ecg = XML.toJSONObject(IoUtils.readStreamToString(new FileInputStream(path))).getJSONObject("ECG");
        assertEquals(3, ecg.getInt("Version"));
        assertEquals("张三", ecg.getJSONObject("Patient").getString("Name"));
        // Ch1 holds lead index 1 as space-separated values. With the samples above, its first two
        // values are 100 + 1 and -100 + 1.
        String lead2 = ecg.getJSONObject("segmentList").getString("Ch1").trim();
        String[] values = lead2.split(" ");
        assertEquals(500, values.length);
        assertEquals("101", values[0]);
        assertEquals("-99", values[1]);
    }

    @Test
    public void unwritableFolderHandsBackNoFileName() throws Exception {
        // xmlDir is static, so it is saved here and restored in finally for the cases that follow.
        String xmlDir = EcgHelper.xmlDir;
        // a plain file stands where the xml folder should go, so the report cannot be written
        File taken = new File(app.getFilesDir(), "taken");
        new FileOutputStream(taken).close();
        // Creating XML/ under a plain file fails, so the report cannot be written.
        EcgHelper.xmlDir = taken + "/XML/";
        try {
            BluetoothIBridgeManager.reachable.add(MAC);
            WWK2GActivity activity = open(1);
            activity.findViewById(R.id.wwk2g_start).performClick();
            for (int i = 0; i < 500; i++) {
                BluetoothIBridgeManager.receive(sample(i));
            }
            ShadowLooper.idleMainLooper();

            // A failed write still returns RESULT_OK, but without an XMLFileName extra.
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertNull(shadowOf(activity).getResultIntent().getStringExtra("XMLFileName"));
        } finally {
            EcgHelper.xmlDir = xmlDir;
        }
    }

    @Test
    public void unreachableRecorderLeavesTheScreenReadyToRetry() {
        // The MAC was never added to reachable, so the start tap cannot connect.
        WWK2GActivity activity = open(1);
        activity.findViewById(R.id.wwk2g_start).performClick();

        // The status shows the connection-failed message, while the start button stays enabled and
        // the screen stays open, so the user can try again.
        assertEquals("连接心电采集盒失败，请检查设备后重试",
                ((TextView) activity.findViewById(R.id.wwk2g_status)).getText().toString());
        assertTrue(activity.findViewById(R.id.wwk2g_start).isEnabled());
        assertTrue(!activity.isFinishing());
    }
}
