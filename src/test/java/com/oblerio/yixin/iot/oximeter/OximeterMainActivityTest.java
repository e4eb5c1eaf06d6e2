/*
 * Drives OximeterMainActivity through Robolectric's Bluetooth shadows. Tapping the start button
 * begins an LE scan, the test reports a device named "Oximeter" to that scan's callback, and the
 * activity is expected to connect to it. The test then plays the device through the connection's
 * GATT callback, reporting the connection and either a notification frame or a discoverable
 * service. Results are read from the screen's text views and from the bytes last written on the
 * GATT. OximeterBluetoothController.connected is static, so its state carries from one case to the
 * next.
 */
package com.oblerio.yixin.iot.oximeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.iot.oximeter.activity.OximeterBluetoothController;
import com.oblerio.yixin.iot.oximeter.activity.OximeterMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;

/**
 * Measuring with the oximeter: the scan finds the device named "Oximeter", connects, and each
 * notification frame shows SpO2, pulse rate and PI.
 */
@RunWith(RobolectricTestRunner.class)
public class OximeterMainActivityTest {

    @Test
    public void foundOximeterReportsItsReadings() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the activity starts, as Android has
        // required them for LE scanning.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        OximeterMainActivity activity = Robolectric.buildActivity(OximeterMainActivity.class,
                new Intent(app, OximeterMainActivity.class)).setup().get();
        // The tap must leave one LE scan running, since getSingleLeScanCallback below expects a
        // single callback.
        activity.findViewById(R.id.start_measure_oximeter).performClick();

        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(device).setName("Oximeter");
        // The scan result carries an empty advertising record, so the name set above is the only
        // thing that identifies the device.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        // Idling lets the activity act on the scan result, so the GATT it opens exists before it
        // is fetched.
        ShadowLooper.idleMainLooper();

        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();
        // Once connected, the start button's label must switch to the end-measurement text.
        assertEquals("结束测量", ((TextView) activity.findViewById(R.id.start_measure_oximeter)).getText().toString());

        BluetoothGattCharacteristic frame = new BluetoothGattCharacteristic(
                UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // fe .. .. spo2 98, pulse 72, pi 3.05
        frame.setValue(new byte[]{(byte) 0xfe, 0x0a, 0x55, 0x62, 0x48, 0x03, 0x05});
        // After the leading 0xfe, 0x62 is 98 for SpO2, 0x48 is 72 for pulse, and 0x03 with 0x05
        // give PI 3.05. The two bytes between are not checked.
        callback.onCharacteristicChanged(gatt, frame);
        // The frame's values reach the views only after the main looper runs.
        ShadowLooper.idleMainLooper();

        assertEquals("98", ((TextView) activity.findViewById(R.id.tv_spo2_value)).getText().toString());
        assertEquals("72", ((TextView) activity.findViewById(R.id.tv_prbmp_value)).getText().toString());
        assertEquals("3.05", ((TextView) activity.findViewById(R.id.tv_pi_value)).getText().toString());
    }

    @Test
    public void connectedOximeterIsAskedForNotifications() {
        // the connected flag is static: a device that another case left connected would make the
        // button stop instead of scan
        OximeterBluetoothController.connected = false;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        OximeterMainActivity activity = Robolectric.buildActivity(OximeterMainActivity.class,
                new Intent(app, OximeterMainActivity.class)).setup().get();
        activity.findViewById(R.id.start_measure_oximeter).performClick();
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(device).setName("Oximeter");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        ShadowLooper.idleMainLooper();

        // the device sends its frames only once its client configuration descriptor is written
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The characteristic carries the 0x2902 configuration descriptor, so the activity has a
        // descriptor to write.
        BluetoothGattCharacteristic frames = new BluetoothGattCharacteristic(
                UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        frames.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(frames);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // Added to the shadow before the connection is reported, so it is found when the activity
        // looks for services after connecting.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        ShadowLooper.idleMainLooper();

        // The last GATT write must be the enable-notification value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
    }
}
