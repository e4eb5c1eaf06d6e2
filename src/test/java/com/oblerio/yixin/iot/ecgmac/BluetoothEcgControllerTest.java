package com.oblerio.yixin.iot.ecgmac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.oblerio.yixin.iot.ecgmac.bluetooth.BluetoothIBridgeManager;
import com.oblerio.yixin.iot.ecgmac.ui.BluetoothEcgController;
import com.oblerio.yixin.iot.ecgmac.ui.EcgDataReader;
import com.oblerio.yixin.iot.ecgmac.ui.EcgHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Connecting the Bluetooth ECG recorder: a P board must answer the random challenge with the
 * shuffled key before the reader takes its data; an R board is ready at once.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothEcgControllerTest {
    private static final String MAC = "00:11:22:33:44:66";
    // the recorder's side of the key: byte i is half of challenge[a] plus half of challenge[b]
    private static final int[][] SHUFFLE = {{7, 6}, {2, 3}, {6, 2}, {3, 1}, {5, 0}, {0, 7}, {4, 4}, {1, 5}};

    private BluetoothEcgController controller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothEcgController.btAdapter = adapter;
        EcgHelper.prefs = app.getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE);
        EcgDataReader.deviceReady = false;
        BluetoothIBridgeManager.reachable.clear();
        BluetoothIBridgeManager.reachable.add(MAC);
        BluetoothIBridgeManager.sent.clear();
        controller = new BluetoothEcgController();
        controller.startConnection(MAC, app);
    }

    private static byte[] lastSent() {
        List<byte[]> sent = BluetoothIBridgeManager.sent;
        return sent.get(sent.size() - 1);
    }

    private static byte[] keyFor(byte[] challenge) {
        byte[] key = new byte[8];
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) (challenge[SHUFFLE[i][0]] / 2 + challenge[SHUFFLE[i][1]] / 2);
        }
        return key;
    }

    @Test
    public void pBoardIsReadyAfterAnsweringTheChallenge() {
        // on connecting, the controller stops the board and asks for its type
        assertArrayEquals(new byte[]{102}, BluetoothIBridgeManager.sent.get(0));
        assertArrayEquals(new byte[]{-86}, BluetoothIBridgeManager.sent.get(1));

        BluetoothIBridgeManager.receive(new byte[]{'P'});
        byte[] challenge = lastSent();
        assertEquals(8, challenge.length);
        assertFalse(EcgDataReader.deviceReady);

        byte[] key = keyFor(challenge);
        BluetoothIBridgeManager.receive(key.clone());
        assertTrue(EcgDataReader.deviceReady);
        // the controller proves itself back with the key shuffled once more
        assertArrayEquals(keyFor(key), lastSent());
    }

    @Test
    public void wrongKeyStartsANewChallenge() {
        BluetoothIBridgeManager.receive(new byte[]{'P'});
        BluetoothIBridgeManager.receive(new byte[8]);
        assertFalse(EcgDataReader.deviceReady);
        byte[] second = lastSent();
        assertEquals(8, second.length);
        // a fresh challenge only succeeds with its own key
        BluetoothIBridgeManager.receive(keyFor(second));
        assertTrue(EcgDataReader.deviceReady);
    }

    @Test
    public void rBoardIsReadyWithoutChallenge() {
        BluetoothIBridgeManager.receive(new byte[]{'R'});
        assertTrue(EcgDataReader.deviceReady);
    }
}
