/*
 * Declares the Java entry points of the native magitor-record library in three groups: recording
 * and pushing data, editing and saving an XML export, and reading a stored record. Apart from the
 * shared instance, the class keeps no Java state, so every operation is a native call whose result
 * comes back as its return value. getInstance hands out one lazily created shared object.
 */
package com.oblerio.yixin.iot.magitor;

public class Nat {
    static {
        // The library is loaded in the static initializer, so it is present before any native
        // method of this class can be called. If the library is missing, class initialization
        // fails.
        System.loadLibrary("magitor-record");
    }

    private static Nat instance;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static Nat getInstance() {
        if (instance == null) {
            instance = new Nat();
        }
        return instance;
    }

    // Recording control
    public native int init(String path, short channels, int sampleRate, int gain, int mode,
                           float lpFreq);

    public native int creatxml(String path);

    public native int release();

    public native int writeannot(byte[] data);

    public native int pushdata(int[] data, int channels, int samples, int gain, int mode);

    public native short getvitalsigns();

    public native int getOutDataChan();

    public native int getCurSmpCounts();

    public native double[] getOutDataPtr();

    // XML export
    public native int mgcxml_InitEdit(String path);

    public native void mgcxml_AddDataInfo(String key, String value);

    public native void mgcxml_AddDeviceInfo(String key, String value);

    public native void mgcxml_AddPatientInfo(String key, String value);

    public native void mgcxml_AddDiagnosis(String key, String value);

    public native void mgcxml_AddChiefComplaint(String key, String value);

    public native void mgcxml_AddECGMeasurements(String key, String value);

    public native void mgcxml_AddUserTrig(int index, String time);

    public native int mgcxml_OnSave();

    // Record reading
    public native int rcdOpen(String path);

    public native void rcdClose();

    public native int rcdGetChannelNums();

    public native int rcdGetSampleRate();

    public native long rcdGetSampleCount();

    public native float rcdGetGain();

    // 读取Block里面的心跳位置
    public native byte[] rcdGetQRS(int start, int end);

    public native long rcdGetBeatCounts();

    public native short[] rcdReadData(int start, int end);
}
