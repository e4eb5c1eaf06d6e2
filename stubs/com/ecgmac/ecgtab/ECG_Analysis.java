// Stand-in for the ECG recorder's native analysis library (com.ecgmac), which can't be had: it decodes the
// packets that a stand-in device or a test puts in inBuffer and keeps the result slots that the app reads.
// The diagnostic analysis engine itself is not rebuilt: an analysis run reports failure (-1).
// Packet payload read here: after the 2 header bytes, 4 samples of 8 signed bytes (leads I, II, V1..V6);
// III, aVR, aVL and aVF are derived from I and II.
package com.ecgmac.ecgtab;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class ECG_Analysis {
    public static ByteBuffer inBuffer = ByteBuffer.allocateDirect(34);
    public static ShortBuffer outBuffer = ShortBuffer.allocate(48);
    public static ByteBuffer playSoundMark = ByteBuffer.allocateDirect(1);

    public static float[] result = new float[30];
    public static short[] DomData = new short[12 * 1000];
    public static short[] domLine = new short[5];
    public static int lengthParam;
    public static boolean isAnalysisSucess;
    public static String analysis_Result = "";
    public static int analysis_HR, PExist, PWidth, PR_Interval, QRS_Duration, QT_Interval, QTc_Interval,
            P_Axis, QRS_Axis, T_Axis;
    public static float RV5, SV1, RV5SV1;

    private static boolean noiseMark;

    /** Decodes the packet in inBuffer into 12 leads per sample in outBuffer; returns the lead-off bits (0: all on). */
    public static int GetLeadEcgDataWithLog(boolean usb) {
        for (int i = 0; i < 4; i++) {
            int base = 2 + i * 8;
            int lead1 = inBuffer.get(base) * 8, lead2 = inBuffer.get(base + 1) * 8;
            short[] leads = {(short) lead1, (short) lead2, (short) (lead2 - lead1), (short) (-(lead1 + lead2) / 2),
                    (short) (lead1 - lead2 / 2), (short) (lead2 - lead1 / 2), 0, 0, 0, 0, 0, 0};
            for (int v = 0; v < 6; v++) {
                leads[6 + v] = (short) (inBuffer.get(base + 2 + v) * 8);
            }
            outBuffer.position(i * 12);
            outBuffer.put(leads);
        }
        outBuffer.position(0);
        return 0;
    }

    public static int AnalysisEcgData(float[] result, short[] domData, short[] domLine, short[] samples, int seconds,
                                      int gender, int age, int offset, int ringLength) {
        return -1;
    }

    public static int AnalysisEcgDataEx(float[] result, short[] domData, short[] domLine, short[] samples, int seconds,
                                        int gender, int age, int offset, int ringLength) {
        return -1;
    }

    public static void initAnalysisValue() {
        java.util.Arrays.fill(result, -1f);
        java.util.Arrays.fill(domLine, (short) 0);
        lengthParam = 0;
        isAnalysisSucess = false;
        analysis_HR = PExist = PWidth = PR_Interval = QRS_Duration = QT_Interval = QTc_Interval = 0;
        P_Axis = QRS_Axis = T_Axis = 0;
        RV5 = SV1 = RV5SV1 = 0f;
    }

    public static void setAnalysisResultValue(int index, float value) {
        result[index] = value;
    }

    public static int GetHeartRate() {
        return analysis_HR;
    }

    public static int GetWaveQuality() {
        return 0;
    }

    public static void SetNoiseDeteMark(boolean mark) {
        noiseMark = mark;
    }

    /** No noise filter runs in this stand-in: once detection is armed the signal counts as clean. */
    public static boolean GetNoiseDeteResult() {
        return noiseMark;
    }

    /** Returns how many samples the filters need to settle: none here. */
    public static int ReSetFilterParam(int highPass, int lowPass, int acFilter) {
        return 0;
    }

    public static void ResetFilter() {
    }

    public static void SetPacemaker(int mode) {
    }

    public static void SetDataBuffer(int rate, double gain, int board) {
    }

    public static void prepareParams() {
    }
}
