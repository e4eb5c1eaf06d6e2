/*
 * Runs the Magitor measuring flow end to end under Robolectric: the screen downloads its image
 * module, starts MagitorService, and the service connects a monitor whose GATT side the Monitor
 * class plays by pushing notification frames through the shadow GATT callback. open() prepares a
 * signed-in user, resets the static DrawableFactory.basePath and MagitorService.isRunning, opens
 * the screen through a given route, then creates the service itself, since Robolectric only
 * records the start request. await() advances looper time and accepts any showing confirmation
 * dialog, so prompts such as the module download or location use never block. The second test
 * follows a saved record into the history, the replay, the diagnosis upload and the health-record
 * save.
 */
package com.oblerio.yixin.iot.magitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.iot.magitor.activity.MagitorCurrentEcgActivity;
import com.oblerio.yixin.iot.magitor.activity.MagitorFastOperateActivity;
import com.oblerio.yixin.iot.magitor.activity.MagitorHistoryActivity;
import com.oblerio.yixin.iot.magitor.activity.MagitorMeasureResultActivity;
import com.oblerio.yixin.iot.magitor.bean.ECGData;
import com.oblerio.yixin.iot.magitor.service.MagitorService;
import com.oblerio.yixin.iot.magitor.util.DrawableFactory;
import com.oblerio.yixin.iot.magitor.util.MagitorPaths;
import com.oblerio.yixin.iot.magitor.util.MagitorPrefs;
import com.oblerio.yixin.iot.magitor.uuid.MagitorUuids;
import com.oblerio.yixin.iot.magitor.view.HistoryECGView;
import com.oblerio.yixin.me.healthrecord.HealthRecordActivity;
import com.oblerio.yixin.qrcode.RouteFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import backend.StandInBackend;

/**
 * Measuring with the Magitor monitor from the home shortcut: the screen loads its image module,
 * start asks the service to connect, the connected monitor's samples and heart rate show, a stop
 * within the first minute warns that no record is made; the quick guide shows its pictures. A monitor
 * scanned from its QR code connects on its own, and a minute of its samples is kept in the history,
 * whose row opens its result replaying them; there its diagnosis report is made, opened and saved to
 * the health records.
 */
@RunWith(RobolectricTestRunner.class)
public class MagitorCurrentEcgActivityTest {

    /** The module the screen downloads: one small solid placeholder for each picture it loads. */
    private static byte[] module() throws Exception {
        // Sixteen 8 by 8 PNGs go under iot_magitor_620/images/, one for each picture name the
        // screen loads.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String[] names = {"heart_background", "bluetooth_icon", "bind_icon", "add_icon", "add_button", "heart_icon",
                    "battery_1", "battery_2", "signal_4", "start_button", "stop_button",
                    "fast_img1", "fast_img2", "fast_img3", "fast_img4", "fast_img5"};
            for (String name : names) {
                BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 8; x++) {
                    for (int y = 0; y < 8; y++) {
                        // The stop button is red and every other picture green, so the two button
                        // states have different placeholder images.
                        image.setRGB(x, y, name.startsWith("stop") ? 0xd03030 : 0x30a060);
                    }
                }
                zip.putNextEntry(new ZipEntry("iot_magitor_620/images/" + name + ".png"));
                ImageIO.write(image, "png", zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds, each 20 ms of looper time plus 10 ms of wall time, so a condition
        // that never holds ends after about 20 s of simulated time and the test's next assertion
        // fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Any showing dialog with a visible positive button is accepted, which covers prompts
            // that appear mid-flow in whatever order they come.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.id_alert_dialog_positive_btn) != null
                    && dialog.findViewById(R.id.id_alert_dialog_positive_btn).isShown()) {
                dialog.findViewById(R.id.id_alert_dialog_positive_btn).performClick();
            }
            Thread.sleep(10);
        }
    }

    private static boolean sent(Application app, String action) {
        // getBroadcastIntents lists every broadcast the application sent, so this reports whether
        // any of them carried the action.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (Intent intent : broadcasts) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Signs a new user in, with the screen's module published, opens the screen the way route opens
     * it, and lets the host create the service that the screen starts once its module is loaded.
     */
    private static MagitorCurrentEcgActivity open(String mobile, String name, Consumer<Activity> route) throws Exception {
        StandInBackend backend = StandInBackend.shared();
        // The module is published before sign-in so it is ready when the screen asks for it.
        backend.publishModule("iot_magitor_620", module());
        Application app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, backend, mobile, name);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A null basePath forces a fresh module load, which the await below detects when basePath
        // is set again.
        DrawableFactory.basePath = null;
        // as in a new process, no measurement runs
        MagitorService.isRunning = false;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The route decides how the screen is reached, either the home shortcut or a scanned QR
        // code, and records the started Intent on home.
        route.accept(home);
        MagitorCurrentEcgActivity activity = Robolectric.buildActivity(MagitorCurrentEcgActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> DrawableFactory.basePath != null);
        // The screen asks for MagitorService only after its module has loaded.
        assertEquals(MagitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric does not run a requested service, so one is created here for the screen's
        // broadcasts to reach.
        Robolectric.buildService(MagitorService.class).create();
        return activity;
    }

    private static final String MAC = "C4:7C:8D:6A:11:22";

    @Test
    public void measurementShowsTheMonitorsHeartRateAndAShortOneMakesNoRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding the MAC first means the service connects this monitor as soon as start is
        // pressed.
        MagitorPrefs.getInstance(app).setBindDevice(MAC);
        MagitorCurrentEcgActivity activity = open("13700000090", "褚四", home -> ActivityUtils.startMagitorCurrentActivity(home, null));
        ImageView start = (ImageView) activity.findViewById(R.id.magitor_image_start);
        // The start button's picture was unpacked from the module onto disk.
        assertTrue(new java.io.File(DrawableFactory.basePath + "/images/start_button.png").isFile());

        start.performClick();
        // Start is sent to the service as a broadcast.
        assertTrue(sent(app, "com.oblerio.yixin.iot.magitor.ACTION_START_ECG"));
        // the service connects the monitor bound before; four seconds of its samples
        Monitor monitor = new Monitor(MAC);
        monitor.sendSeconds(4);
        // 4 s gives 20 frames with a beat in every fourth one, and the shown rate is 75.
        assertEquals("75", ((TextView) activity.findViewById(R.id.magitor_heart_rate)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.magitor_relative_realheart).getVisibility());

        start.performClick();
        // A second press on the same button stops and broadcasts the stop action; the action
        // string is checked exactly as it is.
        assertTrue(sent(app, "com.oblerio.yixin.iot.magitor.ACTION_STOT_ECG"));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Four seconds is under a minute, so the warning says that no record will be made.
        assertEquals("您的有效测量时间过短，不会生成测量记录！", shadowOf(warning).getMessage().toString());
        // nor are its samples kept: a file beside the records is a record's samples
        shadowOf(Looper.getMainLooper()).idle();
        File dir = new File(MagitorPaths.magitorPath, SessionStore.getAccountId(app));
        for (String name : dir.list()) {
            // Every entry must be an XML record or sit beside one named "<entry>.xml"; a stray
            // samples file would fail, and its name is given as the assertion message.
            assertTrue(name, name.endsWith(".xml") || new File(dir, name + ".xml").isFile());
        }

        activity.findViewById(R.id.magitor_text_fastoper).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        // The quick-guide link opens MagitorFastOperateActivity.
        assertEquals(MagitorFastOperateActivity.class.getName(), guide.getComponent().getClassName());
        MagitorFastOperateActivity fast = Robolectric.buildActivity(MagitorFastOperateActivity.class, guide).setup().get();
        assertEquals("注：\uFFFC凸起为佩戴标记", ((TextView) fast.findViewById(R.id.tv_text1)).getText().toString());
    }

    /**
     * The monitor's side of the connection the service makes: it offers the ECG service, and each
     * 0.2 s notifies a 57-byte frame (battery 85%, 50 samples at 0) with a beat, a spike of 1000,
     * every 200 samples: 75 a minute at 250 samples a second.
     */
    private static final class Monitor {
        /**
         * The shadow GATT the service opened to this monitor's MAC.
         */
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback callback;
        /**
         * The notify characteristic the frames are pushed through; it sits inside the UUID_300
         * service offered below.
         */
        private final BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(MagitorUuids.UUID_310,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        /**
         * Frame counter carried over between sendSeconds calls, so the sequence numbers keep
         * increasing.
         */
        private int seq;

        Monitor(String mac) throws InterruptedException {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            // The service opens its GATT off the test thread, so this waits until the shadow
            // device records one.
            await(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
            gatt = shadowOf(device).getBluetoothGatts().get(0);
            BluetoothGattService service = new BluetoothGattService(MagitorUuids.UUID_300, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(data);
            // Services are added before the connected state is reported, so discovery finds the
            // ECG service.
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).setRssi(-65);
            callback = shadowOf(gatt).getGattCallback();
            // Telling the service's callback it is connected starts its discovery and
            // subscription; idling runs what it posts.
            callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            shadowOf(Looper.getMainLooper()).idle();
        }

        void sendSeconds(int seconds) {
            // Five frames a second: sendSeconds(4) sends 20 frames, sendSeconds(61) sends 305.
            for (int end = seq + seconds * 5; seq < end; seq++) {
                byte[] frame = new byte[57];
                // The sequence number goes in the first two bytes, low byte first: seq 300 gives
                // 44 and 1.
                frame[0] = (byte) seq;
                frame[1] = (byte) (seq >> 8);
                frame[2] = 85;
                // Every fourth frame carries the beat: 4 frames of 50 samples is 200 samples, so
                // 250 samples a second gives 60 / 0.8 = 75 beats a minute.
                if (seq % 4 == 0) {
                    // 1000 is written low byte first, 0xE8 then 0x03.
                    frame[6] = (byte) 1000;
                    frame[7] = (byte) (1000 >> 8);
                    for (int i = 8; i < 18; i++) {
                        frame[i] = -100;
                    }
                }
                data.setValue(frame);
                callback.onCharacteristicChanged(gatt, data);
                // 200 ms of looper time for each frame keeps the screen's clock in step with the
                // samples.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
        }
    }

    @Test
    public void qrStartedMinuteIsKeptInTheHistoryAndReplayed() throws Exception {
        String mac = "C4:7C:8D:6A:11:33";
        Application app = RuntimeEnvironment.getApplication();
        // A QR route carrying only the MAC opens the screen; no bind is set beforehand.
        MagitorCurrentEcgActivity activity = open("13700000092", "蒋七",
                home -> RouteFactory.createRoute("{\"magitor_qr_mac\":\"" + mac + "\"}").execute(home, null));
        // the scanned monitor is connected on its own once location may be used; a minute of samples
        new Monitor(mac).sendSeconds(61);
        assertEquals("00:01:00", ((TextView) activity.findViewById(R.id.magitor_tv_realtime)).getText().toString());
        // After connecting, the scanned MAC is stored as the bound device.
        assertEquals(mac, MagitorPrefs.getInstance(app).getBindDevice());

        ((ImageView) activity.findViewById(R.id.magitor_image_start)).performClick();
        // Stopping after a full minute saves the record and opens the result screen instead of
        // warning.
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagitorMeasureResultActivity.class.getName(), result.getComponent().getClassName());
        // Kept so the history row and the upload below can be checked against this record.
        ECGData record = (ECGData) result.getSerializableExtra("ecgdata");

        activity.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        MagitorHistoryActivity history = Robolectric.buildActivity(MagitorHistoryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = (ListView) history.findViewById(R.id.activity_ecg_file_list_view);
        assertEquals(1, list.getAdapter().getCount());
        Supplier<String> duration = () -> ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.magitor_history_item_file_duration)).getText().toString();
        // The row's duration is filled in later, so the test waits until it is non-empty.
        await(() -> !duration.get().isEmpty());
        // 61 s shows as one minute one second.
        assertEquals("测量时长：1分1秒", duration.get());
        list.getAdapter().getView(0, null, list).performClick();
        Intent opened = shadowOf(history).getNextStartedActivity();
        ECGData listed = (ECGData) opened.getSerializableExtra("ecgdata");
        // The history row opens the same record, compared by its file address.
        assertEquals(record.getECGDATA_address(), listed.getECGDATA_address());

        // the result replays the 61 seconds of samples, 250 a second, and draws its first window of them
        MagitorMeasureResultActivity replay = Robolectric.buildActivity(MagitorMeasureResultActivity.class, opened).setup().get();
        // 305 frames of 50 samples is 15250 = 61 × 250, one seek step for each sample.
        assertEquals(61 * 250, ((SeekBar) replay.findViewById(R.id.magitor_seekbar_progress)).getMax());
        HistoryECGView trace = (HistoryECGView) replay.findViewById(R.id.magitor_historyView);
        // the surface a phone gives the trace to draw on
        Canvas surface = new Canvas();
        // The private holder field is replaced so that lockCanvas hands the view a Canvas whose
        // drawing Robolectric records.
        ReflectionHelpers.setField(trace, "holder", new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return surface;
            }
        });
        // 300 ms of looper time lets the trace draw at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // one point a sample across the view, the monitor's beats (1000) every 200 samples
        List<ShadowPath.Point> drawn = shadowOf(shadowOf(surface).getDrawnPath(0)).getPoints();
        // One path point for each sample the view can hold at a time.
        assertEquals(trace.getViewContainDataCount(), drawn.size());
        // Samples 200 and 400 are both beats of the same height, so they are drawn at the same
        // height.
        assertEquals(drawn.get(200).getY(), drawn.get(400).getY(), 0);
        // A larger value is drawn higher on screen, so the beat's Y is smaller than that of the
        // flat sample before it.
        assertTrue(drawn.get(200).getY() < drawn.get(199).getY());
        // the measured items: a beat every 200 samples is 75 a minute at most
        assertEquals("75", ((GridView) replay.findViewById(R.id.magitor_rl_measresult_item_root)).getAdapter().getItem(0));

        // the diagnosis server reports on the record, whose page then opens; the report is saved to the account's records
        StandInBackend backend = StandInBackend.shared();
        String page = backend.getBaseUrl() + "/report/ecg.html";
        // The first upload answers with the report page URL, which the result screen then opens.
        backend.route("/hs/ecgTestReport/upload", request -> JSON.parseObject("{\"url\":\"" + page + "\"}"));
        backend.route("/hs/ecgTestReport/uploadReport", request -> new JSONObject());
        replay.findViewById(R.id.magitor_rg_get_server_diagnose).performClick();
        // The upload runs in the background, so the test waits until some activity has been
        // started.
        await(() -> shadowOf(replay).peekNextStartedActivity() != null);
        Intent report = shadowOf(replay).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(page, report.getStringExtra("webview_url"));
        StandInBackend.Request upload = backend.received().stream()
                .filter(r -> r.path.equals("/hs/ecgTestReport/upload")).findFirst().get();
        // The record's own XML file is uploaded byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(record.getECGDATA_address() + ".xml")), upload.files.values().iterator().next().bytes);
        // The record's date text, parsed with this pattern, gives epoch milliseconds; the upload
        // sends that number as a string.
        String timestamp = "" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").parse(record.getECGDIAG_date()).getTime();
        assertEquals(timestamp, upload.data().getString("timestamp"));

        View save = replay.findViewById(R.id.magitor_rg_sync_to_health_profile);
        save.performClick();
        // After a successful save the button's label changes, and the next press opens the
        // records.
        await(() -> "去医疗档案中查看".equals(((TextView) save).getText().toString()));
        assertEquals("保存成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        save.performClick();
        Intent records = shadowOf(replay).getNextStartedActivity();
        assertEquals(HealthRecordActivity.class.getName(), records.getComponent().getClassName());
        // The records open for the signed-in account, whose id is passed as an extra.
        assertEquals(SessionStore.getAccountId(app), records.getStringExtra("accountId"));
    }
}
