/*
 * Drives the ECG patient form, the recorder list and the recorder screen under Robolectric,
 * against the shared StandInBackend whose routes a test registers before it signs a user in. The
 * three form tests open the form the way the app does: they build a plain host Activity, call
 * ActivityUtils.startEcgInfoActivity on it, and build EcgInfoActivity from the Intent the host
 * recorded. Static state on EcgHelper and BluetoothIBridgeManager (prefs, resourceDir, reachable,
 * sent) is written before the screens read it, so the order of those steps matters. The recording
 * test feeds recorder packets through BluetoothIBridgeManager.receive and reads the saved XML back
 * from EcgHelper.xmlDir.
 */
package com.oblerio.yixin.iot.ecgmac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.TestWaits;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.utils.IoUtils;
import com.oblerio.yixin.iot.ecgmac.bluetooth.BluetoothIBridgeManager;
import com.oblerio.yixin.iot.ecgmac.ui.EcgDeviceListActivity;
import com.oblerio.yixin.iot.ecgmac.ui.EcgDrawView;
import com.oblerio.yixin.iot.ecgmac.ui.EcgHelper;
import com.oblerio.yixin.iot.ecgmac.ui.EcgMainActivity;
import com.oblerio.yixin.iot.ecgmac.ui.EcgInfoActivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.json.XML;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import backend.StandInBackend;

/**
 * The ECG patient form as the shortcut opens it: a valid id card fills age and gender and the
 * patient's account; the device list keeps out paired devices that are no ECG recorder; start opens
 * the recorder screen, which records the chosen seconds of the linked recorder and saves them.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgInfoActivityTest {

    @Test
    public void idCardFillsAgeGenderAndTheAccount() throws Exception {
        // The lookup by identity number echoes the number it was sent, so the form gets back an
        // account for exactly the id card typed below.
        StandInBackend backend = StandInBackend.shared();
        backend.route("/im/authorize/groupChat/queryUserAccountByIdentity", request -> {
            JSONObject account = new JSONObject();
            account.put("accountId", "9001");
            account.put("accountName", "张三");
            account.put("mobile", "13800000001");
            account.put("identityNumber", request.data().getString("identityNumber"));
            return account;
        });
        Application app = RuntimeEnvironment.getApplication();
        // The route is registered before sign-in so that it is in place before the form can query
        // it; the signed-in user is the one doing the measuring, not the patient.
        TestAccounts.signIn(app, backend, "13700000089", "陈三");
        // Storage permissions are granted up front, so the form does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.startEcgInfoActivity(home, new Bundle());
        // getNextStartedActivity consumes the Intent the helper started; building the form from it
        // keeps any extras the helper added.
        Intent opened = shadowOf(home).getNextStartedActivity();
        EcgInfoActivity activity = Robolectric.buildActivity(EcgInfoActivity.class, opened).setup().get();

        ((EditText) activity.findViewById(R.id.et_patient_id_card)).setText("110101199003071233");
        EditText name = (EditText) activity.findViewById(R.id.et_patient_name);
        // The lookup answers off the main thread, so this polls for up to about 1500 rounds of
        // idling the main looper plus a 10 ms sleep, roughly 15 s, and stops as soon as the name
        // field is filled.
        for (int i = 0; i < 1500 && name.getText().length() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("张三", name.getText().toString());
        assertEquals("13800000001", ((EditText) activity.findViewById(R.id.et_patient_phonenum)).getText().toString());
        // Age is worked out from the current year and the birth year held in the number (1990), so
        // the expected value is computed the same way: a run in 2025 expects "35".
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990),
                ((EditText) activity.findViewById(R.id.et_patient_age)).getText().toString());
        // Gender also comes from the id card; the male box is ticked and then locked, so the user
        // cannot contradict the number.
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_patient_sex_male)).isChecked());
        assertFalse(activity.findViewById(R.id.cb_patient_sex_male).isEnabled());
    }

    @Test
    public void clearedAgeOfAPhoneAccountIsRefusedNotCrashed() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        // This test uses the single-account query that a phone number triggers, which returns
        // birthday and gender nested beside basicInfo rather than an identity number.
        backend.route("/im/authorize/account/querySingleUserAccount", request -> {
            JSONObject basicInfo = new JSONObject();
            basicInfo.put("accountId", "9002");
            basicInfo.put("accountName", "李四");
            JSONObject user = new JSONObject();
            user.put("basicInfo", basicInfo);
            user.put("birthday", "1990-03-07");
            user.put("gender", 1);
            return user;
        });
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, backend, "13700000092", "赵七");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.startEcgInfoActivity(home, new Bundle());
        EcgInfoActivity activity = Robolectric.buildActivity(EcgInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        ((EditText) activity.findViewById(R.id.et_patient_phonenum)).setText("13800000003");
        EditText name = (EditText) activity.findViewById(R.id.et_patient_name);
        // TestWaits.waitFor polls until the phone lookup has filled the name, so the later age
        // edit overwrites a filled value instead of racing with it.
        TestWaits.waitFor(() -> name.getText().length() > 0);
        assertEquals("李四", name.getText().toString());
        // the user clears the age the lookup filled in and starts
        ((EditText) activity.findViewById(R.id.et_patient_age)).setText("");
        // With the age empty, start must show the age-refusal toast rather than parse the empty
        // text and fail.
        activity.findViewById(R.id.start_test).performClick();
        assertEquals("患者年龄不合法", TestWaits.latestToast());
        // No Intent was started, so the recorder screen never opened.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pairedDeviceThatIsNoRecorderIsNotListed() {
        Application app = RuntimeEnvironment.getApplication();
        // EcgDeviceListActivity reads EcgHelper.prefs, which EcgInfoActivity would normally open,
        // so the test opens the same preferences file itself.
        com.oblerio.yixin.iot.ecgmac.ui.EcgHelper.prefs = app.getSharedPreferences("ECGTAB_CONFIG", android.content.Context.MODE_PRIVATE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The only bonded device is named "Headset", so the filter has a single candidate to keep
        // out.
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
        shadowOf(headset).setName("Headset");
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));

        EcgDeviceListActivity activity = Robolectric.buildActivity(EcgDeviceListActivity.class,
                new Intent(app, EcgDeviceListActivity.class)).setup().get();
        // Idling lets any posted list update run before the visibility checks.
        ShadowLooper.idleMainLooper();
        // An empty filtered list shows the no-result image and hides the list view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_ecg_device_list_view).getVisibility());
    }

    /** The recorder's resource module: one small solid placeholder for each picture the screen draws. */
    private static byte[] recorderModule() throws Exception {
        // Each placeholder is written as a PNG entry under iot_ecg/bmps/ in an in-memory ZIP, the
        // layout the recorder screen expects its resource module to have.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"ic_iot_ecg_btn_normal", "ic_iot_ecg_btn_stop", "ic_iot_ecg_gray", "ic_iot_ecg_white"}) {
                // 60 by 20 pixels, all one colour; the content does not matter, only that each
                // picture decodes.
                BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 60; x++) {
                    for (int y = 0; y < 20; y++) {
                        image.setRGB(x, y, 0x3060a0);
                    }
                }
                zip.putNextEntry(new ZipEntry("iot_ecg/bmps/" + name + ".png"));
                // ImageIO writes into the open ZIP entry; closeEntry must follow before the next
                // putNextEntry.
                ImageIO.write(image, "png", zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** One packet of the recorder: header 0x55 0xaa, then 4 samples of leads I, II, V1..V6. */
    private static byte[] packet(int n) {
        // 34 bytes: the two header bytes plus 32 sample bytes, one byte for each of the 4 samples
        // of the 8 leads.
        byte[] p = new byte[34];
        p[0] = 0x55;
        p[1] = (byte) 0xaa;
        for (int i = 2; i < 34; i++) {
            // Every sample byte in a packet has the same value, which cycles through -25..24 as n
            // grows: n = 0 gives -25, n = 49 gives 24 and n = 50 gives -25 again.
            p[i] = (byte) ((n % 50) - 25);
        }
        return p;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordingCountsItsSecondsAndSavesThem() throws Exception {
        String mac = "00:11:22:33:44:77";
        StandInBackend backend = StandInBackend.shared();
        // Publishing the module means that when the user accepts the download prompt below, the
        // fetch succeeds and sets EcgHelper.resourceDir.
        backend.publishModule("iot_ecg", recorderModule());
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, backend, "13700000091", "卫五");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Only MACs in BluetoothIBridgeManager.reachable can be connected; the list is cleared
        // first because it is static and would otherwise keep entries from an earlier test.
        BluetoothIBridgeManager.reachable.clear();
        BluetoothIBridgeManager.reachable.add(mac);
        // Clearing resourceDir makes the form ask to download the module again, and the wait below
        // notices when the download has finished.
        EcgHelper.resourceDir = null;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.startEcgInfoActivity(home, new Bundle());
        EcgInfoActivity form = Robolectric.buildActivity(EcgInfoActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // the user accepts downloading the recorder's module
        TestWaits.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Pressing the dialog's positive button accepts the module download.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        TestWaits.waitFor(() -> EcgHelper.resourceDir != null);
        // The recorder MAC is stored as the latest one, which is reachable above, so the recorder
        // screen links to it.
        EcgHelper.setLatestMac(mac);
        ((EditText) form.findViewById(R.id.et_patient_phonenum)).setText("13800000002");
        ((EditText) form.findViewById(R.id.et_patient_name)).setText("王六");
        ((EditText) form.findViewById(R.id.et_patient_age)).setText("40");
        ((CheckBox) form.findViewById(R.id.cb_patient_sex_male)).setChecked(true);
        form.findViewById(R.id.start_test).performClick();

        Intent measure = shadowOf(form).getNextStartedActivity();
        // Start with a complete form opens EcgMainActivity.
        assertEquals(EcgMainActivity.class.getName(), measure.getComponent().getClassName());
        EcgMainActivity recorder = Robolectric.buildActivity(EcgMainActivity.class, measure).setup().get();
        EcgDrawView view = recorder.drawView;
        // the phone creates the drawing surface once the screen shows
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            // Robolectric never creates a SurfaceView's surface by itself, so each registered
            // callback is told about it by hand; without this the view has nothing to draw on.
            callback.surfaceCreated(view.getHolder());
        }
        // Waiting until something has been sent means the screen has spoken to the recorder before
        // the reply below arrives.
        TestWaits.waitFor(() -> !BluetoothIBridgeManager.sent.isEmpty());
        // A single-byte reply from the recorder, after which the connecting dialog should close.
        BluetoothIBridgeManager.receive(new byte[]{'R'});
        TestWaits.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // two packets a frame, as fast as the screen reads them; the recorder counts its settle
        // time before recording on the wall clock. Once it records, the user presses start, which
        // begins the count again with the signal's quality taken as good.
        boolean started = false;
        // Capped at 20000 packets, about 80000 samples per lead, so a recorder that never finishes
        // cannot hang the test.
        for (int n = 0; n < 20000 && !recorder.isFinishing(); n++) {
            BluetoothIBridgeManager.receive(packet(n));
            // 8 ms of looper time for each packet lets the screen read packets as they come.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8));
            if (!view.recording) {
                // Before recording starts, the wall-clock sleep lets the settle time pass in real
                // time, since looper time alone does not advance it.
                Thread.sleep(1);
            } else if (!started) {
                // START is clicked once, on the first packet after the view reports recording;
                // started keeps it from being clicked again.
                recorder.findViewById(R.id.START).performClick();
                started = true;
            }
        }
        // The recorder finishes once it has saved, and returns RESULT_OK to the form.
        TestWaits.waitFor(recorder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // the ten seconds are saved as the recording's first segment; merging the segments stops
        // at the report keys the first commit hides, so no file name comes back to the form
        File[] folders = new File(EcgHelper.xmlDir).listFiles(File::isDirectory);
        // Exactly one recording folder, holding exactly one segment file.
        assertEquals(1, folders.length);
        File[] segments = folders[0].listFiles();
        assertEquals(1, segments.length);
        // The segment's XML is converted to JSON by org.json, and its ECG root is read.
        org.json.JSONObject ecg = XML.toJSONObject(IoUtils.readStreamToString(new FileInputStream(segments[0]))).getJSONObject("ECG");
        // The recorded length is the chosen ten seconds.
        assertEquals(10, ecg.getJSONObject("Patient").getInt("RecordSecond"));
        // Ch1 holds space-separated samples: 5000 in ten seconds is 500 a second per lead, or 1250
        // packets of 4 samples.
        assertEquals(5000, ecg.getString("Ch1").trim().split(" ").length);
        // A WaveQuality of 1 is what the saved file holds once start was pressed with the signal
        // taken as good.
        assertEquals(1, ecg.getInt("WaveQuality"));
    }
}
