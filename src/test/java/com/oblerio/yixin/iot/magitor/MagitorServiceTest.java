/*
 * Runs MagitorService with a bound monitor address and fakes the Bluetooth side through
 * Robolectric shadows. The start broadcast makes the service open a GATT connection to that
 * address, and the test then plays the monitor by calling that connection's callback directly. The
 * service's results are read from the broadcasts it sends and from its static fields isRunning,
 * validDataCount and skipStopHint. The connection exists only after the start broadcast has been
 * handled, so each case idles the main looper before fetching the device's first GATT.
 */
package com.oblerio.yixin.iot.magitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.oblerio.yixin.iot.magitor.service.MagitorService;
import com.oblerio.yixin.iot.magitor.util.MagitorPrefs;
import com.oblerio.yixin.iot.magitor.uuid.MagitorUuids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;

/**
 * Measuring with the Magitor monitor: the start broadcast of the measuring screen connects the
 * bound monitor, and each 57-byte frame it notifies reaches the screen as 50 ECG samples with the
 * battery level; the monitor dropping out ends the measurement.
 */
@RunWith(RobolectricTestRunner.class)
public class MagitorServiceTest {
    /**
     * The same address is bound in MagitorPrefs and looked up on the adapter, so the GATT the
     * service opened can be found.
     */
    private static final String MAC = "C4:7C:8D:6A:11:22";

    /**
     * Returns the latest broadcast with the given action, or null when none was sent. Each match
     * overwrites the previous one, so repeated sends yield the newest.
     */
    private static Intent last(List<Intent> broadcasts, String action) {
        Intent found = null;
        for (Intent i : broadcasts) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void framesOfTheBoundMonitorReachTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth is switched on in the shadow adapter before the service is created.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MagitorPrefs.getInstance(app).setBindDevice(MAC);
        Robolectric.buildService(MagitorService.class).create().get();

        app.sendBroadcast(new Intent("com.oblerio.yixin.iot.magitor.ACTION_START_ECG"));
        ShadowLooper.idleMainLooper();
        // get(0) takes the first GATT opened to the bound address; it exists only once the start
        // broadcast has been handled.
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        // Calling the callback by hand stands for the monitor accepting the connection, after
        // which the service must report itself running.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(MagitorService.isRunning);

        // sequence 1, battery 85%, first sample 100, then +1 for each of the other 49
        byte[] frame = new byte[57];
        frame[0] = 1;
        frame[2] = 85;
        frame[6] = 100;
        // Bytes 8 to 56 are 49 ones, each adding 1 to the sample before it. The 50 samples
        // therefore run 100, 101, up to 100 + 49 = 149, as asserted below.
        for (int i = 8; i < 57; i++) {
            frame[i] = 1;
        }
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(MagitorUuids.UUID_310,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        data.setValue(frame);
        // Delivers the frame as a notification on UUID_310, the characteristic the service takes
        // samples from.
        callback.onCharacteristicChanged(gatt, data);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(last(sent, "com.oblerio.yixin.magitor_ACTION_BULE_CONNECT") != null);
        Intent ecg = last(sent, "com.oblerio.yixin.magitor_ACTION_ECGDATA_CHANGE");
        assertEquals(85, ecg.getIntExtra("DEVICEBAT", 0));
        double[] samples = ecg.getDoubleArrayExtra("ECGDATA");
        assertEquals(50, samples.length);
        assertEquals(100.0, samples[0], 0);
        assertEquals(149.0, samples[49], 0);
        // The one frame delivered counts once in validDataCount.
        assertEquals(1, MagitorService.validDataCount);

        // A drop reported with GATT_SUCCESS must stop the run, set skipStopHint, and broadcast the
        // disconnect with isShowToast true.
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(MagitorService.isRunning);
        assertTrue(MagitorService.skipStopHint);
        assertTrue(last(shadowOf(app).getBroadcastIntents(), "com.oblerio.yixin.magitor_ACTION_BLUE_DISCONNECT")
                .getBooleanExtra("isShowToast", false));
    }

    @Test
    public void theConnectedMonitorIsAskedToNotifyItsSamples() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MagitorPrefs.getInstance(app).setBindDevice(MAC);
        Robolectric.buildService(MagitorService.class).create().get();

        app.sendBroadcast(new Intent("com.oblerio.yixin.iot.magitor.ACTION_START_ECG"));
        ShadowLooper.idleMainLooper();
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        // the monitor's ECG characteristic, which notifies once its client configuration is written
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(MagitorUuids.UUID_310,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // 0x2902 is the Bluetooth Client Characteristic Configuration descriptor; writing
        // ENABLE_NOTIFICATION_VALUE to it turns notifications on.
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(MagitorUuids.UUID_300, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(data);
        // The service is registered before the connection is reported, so it is already
        // discoverable when the service code looks for it after connecting.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        assertTrue(last(shadowOf(app).getBroadcastIntents(), "com.oblerio.yixin.iot.magitor.ACTION_DEVICE_CONNECTED") != null);
        // The last bytes written on the GATT must be the enable-notification value, showing the
        // service subscribed to the samples on connecting.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
    }
}
