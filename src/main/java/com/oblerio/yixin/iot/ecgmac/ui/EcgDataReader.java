/*
 * Pulls ECG bytes into a shared static ring buffer and turns them into lead samples for
 * EcgDrawView. Bytes come from a USB device, read here by readFromDevice when connected is true,
 * or from BluetoothEcgController, which writes the same buffer and advances writePos.
 * readFromDevice holds back until more than 4500 bytes are queued, then finds 34-byte frames that
 * start with 0x55 0xAA. It feeds each frame to ECG_Analysis and copies the decoded samples into
 * EcgDrawView's arrays. Start, stop and pacemaker commands are routed to whichever transport is in
 * use, and alert sounds are played from a SoundPool.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ecgmac.ecgtab.ECG_Analysis;

public class EcgDataReader {
    /**
     * Labels for the low nine bits of the lead mask from ECG_Analysis, in bit order.
     */
    private String[] pcwv = new String[]{"F ", "R ", "L ", "C1 ", "C2 ", "C3 ", "C4 ", "C5 ", "C6 "};

    /**
     * True when isConnected found a USB device; it selects the USB path in every routing method
     * and sets the samples per packet in copyLeadData.
     */
    public static boolean connected = false;
    public static boolean deviceReady = false;
    /**
     * Stays false until more than 4500 bytes are queued, so drawing starts with a backlog.
     */
    public static boolean dataPending = false;
    public static int BUFFER_SIZE = 1024 * 100;
    public static int writePos = 0;
    public static int readPos = 0;
    private UsbEcgDevice usbEcgDevice;
    private BluetoothEcgController bluetoothController = new BluetoothEcgController();

    private Context context;
    public String statusText;
    private final int PACKET_LEN = 34;
    private final byte PACK_H1 = (byte) 0xaa;
    private final byte PACK_H2 = 0x55;
    public static byte[] buffer = new byte[BUFFER_SIZE];
    public int[] leadFlags = new int[9];
    private SoundPool soundPool;
    public int[] soundIds = new int[5];

    public EcgDataReader(Context context) {
        this.context = context;
        this.usbEcgDevice = new UsbEcgDevice(context);
        loadSounds();
    }

    public void stopReceive() {
        if (usbEcgDevice != null)
            usbEcgDevice.unregisterUsbReceiver();
    }

    /**
     * Tries targetValue times to parse one frame, but only if numBytes covers that many frames. A
     * pass with no header at readPos skips bytes until 0x55 0xAA lines up, stopping early on a
     * last byte of 0x55 whose partner may still arrive. The result is the last parsed frame's lead
     * status, or 0 if none was parsed.
     */
    private int countFrames(int numBytes, int targetValue) {
        int result = 0;
        int bytes;
        if (numBytes >= PACKET_LEN * targetValue) {
            do {
                if (availableBytes() >= PACKET_LEN && PACK_H2 == buffer[readPos]
                        && PACK_H1 == buffer[(readPos + 1) % BUFFER_SIZE]) {
                    result = parsePacket();
                } else {
                    bytes = availableBytes();
                    while (--bytes >= 0) {
                        if (bytes == 0 && PACK_H2 == buffer[readPos]) break;
                        if (PACK_H2 == buffer[readPos] && PACK_H1 == buffer[(readPos + 1) % BUFFER_SIZE]) {
                            break;
                        }
                        readPos++;
                        readPos %= BUFFER_SIZE;
                    }
                }
            } while (--targetValue > 0);
        }
        return result;
    }

    /**
     * Bytes between readPos and writePos, counted across the wrap; equal positions give 0.
     */
    private int availableBytes() {
        if (writePos >= readPos)
            return writePos - readPos;
        else
            return writePos + BUFFER_SIZE - readPos;
    }

    /**
     * Consumes one frame and decodes its lead mask, appending the label of each set bit to
     * statusText. Example: a mask of 5 sets leadFlags[0] and [2] and gives "F L ". The result is 0
     * for a zero mask and 1 otherwise.
     */
    private int parsePacket() {
        statusText = "";
        feedInputBuffer();
        int leadData = ECG_Analysis.GetLeadEcgDataWithLog(connected);
        int state;
        if (leadData == 0)
            state = 0;
        else
            state = 1;
        for (int i = 0; i < 9; i++) {
            leadFlags[i] = leadData & 0x01;
            if (leadFlags[i] == 1)
                statusText += pcwv[i];
            leadData >>= 1;
        }
        copyLeadData();
        return state;
    }

    private void copyLeadData() {
        // Each packet carries 2 samples over USB and 4 over Bluetooth, each sample being 12 values
        // in outBuffer.
        int leadCount = connected ? 2 : 4;
        for (int i = 0; i < leadCount; i++) {
            // each of the 12 leads has its own block of 150000 samples
            for (int j = 0; j < 12; j++) {
                EcgDrawView.ecgSamples[EcgDrawView.sampleCount
                        + j * 150000]
                        = ECG_Analysis.outBuffer.get(i * 12 + j);
            }
            // The index wraps at 150000, so 149999 is followed by 0.
            EcgDrawView.sampleCount = (EcgDrawView.sampleCount + 1) % (12 * 12500);
        }
        EcgDrawView.markAcquisitionStart();
    }

    public static void resetPositions() {
        writePos = 0;
        readPos = 0;
    }

    /**
     * Fills inBuffer from its start with one frame, splitting it at the ring's end. With readPos
     * 102390, 10 bytes come from the end and 24 from the front, and readPos becomes 24.
     */
    private void feedInputBuffer() {
        ECG_Analysis.inBuffer.position(0);
        if (readPos + PACKET_LEN > BUFFER_SIZE) {
            ECG_Analysis.inBuffer.put(buffer, readPos, BUFFER_SIZE - readPos);
            ECG_Analysis.inBuffer.put(buffer, 0, PACKET_LEN - (BUFFER_SIZE - readPos));
        } else {
            ECG_Analysis.inBuffer.put(buffer, readPos, PACKET_LEN);
        }
        readPos = (readPos + PACKET_LEN) % BUFFER_SIZE;
    }

    public void stopAcquisition() {
        if (connected) {
            usbEcgDevice.disconnect();
        } else {
            bluetoothController.disconnect();
        }
    }

    public boolean isConnected() {
        connected = usbEcgDevice.findDevice();
        return connected;
    }

    /**
     * The load order fixes the indices that playSound and stopSound take.
     */
    public void loadSounds() {
        if (soundPool == null)
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundIds[0] = soundPool.load(EcgHelper.soundPath("heart_beep.ogg"), 1);
        soundIds[1] = soundPool.load(EcgHelper.soundPath("lead_off.ogg"), 1);
        soundIds[2] = soundPool.load(EcgHelper.soundPath("start_ad.ogg"), 1);
        soundIds[3] = soundPool.load(EcgHelper.soundPath("stop_ad.ogg"), 1);
        soundIds[4] = soundPool.load(EcgHelper.soundPath("open_bluetooth.ogg"), 1);
    }

    /**
     * Starts acquisition rather than playing audio: it clears the pending and failure flags, then
     * asks for USB permission or, unless isConnectSettingOne is true, opens the Bluetooth
     * connection to address.
     */
    public void playSoundFile(String address) {
        dataPending = false;
        BluetoothEcgController.connectFlag = false;
        if (connected) {
            usbEcgDevice.requestPermission();
        } else {
            if (!EcgHelper.isConnectSettingOne()) {
                bluetoothController.startConnection(address, context);
            }
        }
    }

    public void playSound(int soundIndex) {
        if (null == soundPool)
            loadSounds();
        if (soundPool == null) {
            return;
        }
        // Beep and lead-off sounds follow their EcgDrawView switches, indices 2 to 4 always play,
        // and other indices are ignored.
        switch (soundIndex) {
            case 0:
                if (EcgDrawView.soundOn)
                    soundPool.play(soundIds[soundIndex],
                            1f, 1f, 1, 0, 1);
                break;
            case 1:
                if (EcgDrawView.soundOnSaved)
                    soundPool.play(soundIds[soundIndex],
                            1f, 1f, 1, 0, 1);
                break;
            case 2:
            case 3:
            case 4:
                soundPool.play(soundIds[soundIndex],
                        1f, 1f, 1, 0, 1);
                break;
        }
    }

    public void stopSound(int soundId) {
        if (null == soundPool)
            loadSounds();
        if (soundPool == null) {
            return;
        }
        soundPool.stop(soundIds[soundId]);
    }

    /**
     * Returns -1 when a USB read fails or while the backlog is still building; after that it
     * adjusts the frame delay and parses 2 frames per call for USB or 1 for Bluetooth.
     */
    public int readFromDevice() {
        int numBytes;
        int minFrames = 1;
        if (connected) {
            int numRead = usbEcgDevice.readBulk(buffer, writePos);
            if (-1 == numRead) {
                return -1;
            } else {
                writePos = (numRead + writePos) % BUFFER_SIZE;
                numBytes = availableBytes();
            }
        } else {
            numBytes = availableBytes();
        }
        if (!dataPending) {
            // Even the call that crosses the threshold returns -1; parsing starts on the next
            // call.
            dataPending = numBytes > 4500;
            return -1;
        } else {
            updateGain(numBytes, 4500);
            if (connected)
                minFrames = 2;
            return countFrames(numBytes, minFrames);
        }
    }

    public void release() {
        if (soundPool != null) {
            for (int i = 0; i < 5; i++) {
                if (soundIds[i] != 0)
                    soundPool.unload(soundIds[i]);
            }
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Shortens the frame delay as the backlog grows. With delayData 4500, more than 9000 bytes
     * gives 12, more than 6750 gives 15, and under 4050 gives 16; between 4050 and 6750 the
     * previous value stays.
     */
    public void updateGain(int actualData, int delayData) {
        if (actualData > delayData * 2) {
            EcgDrawView.frameDelay = 12;
        } else if (actualData > delayData * 1.5) {
            EcgDrawView.frameDelay = 15;
        } else if (actualData < delayData * 0.9) {
            EcgDrawView.frameDelay = 16;
        }
    }

    public void pacemakerOn() {
        if (connected) {
            usbEcgDevice.enablePacemaker();
        } else {
            bluetoothController.setPacemaker();
        }
    }

    public void pacemakerOff() {
        if (connected) {
            usbEcgDevice.sendQuery();
        } else {
            bluetoothController.sendCommand102();
        }
    }
}
