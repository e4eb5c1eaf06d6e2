/*
 * Carries one ECG report as plain data: three filter settings as text, the lead samples as either
 * a list of short-sample segments or a single int-sample set, the interval and axis measurements
 * as ints, three amplitude values as doubles, a comment text and an AI result. There is no logic;
 * every value is whatever the last setter stored.
 */
package com.oblerio.yixin.iot.ecgmac.model;

import com.oblerio.yixin.core.model.EcgDataAIResult;

import java.util.List;

/**
 * 心电报告: 滤波参数、各段导联数据及测量参数
 */
public class ECGData {
    /**
     * The filter settings are kept as text, so no unit or range is enforced here.
     */
    private String fhp, flp, fnotch;
    /**
     * Each segment in the list holds all twelve leads, and their order is the order of the list
     * given to the setter.
     */
    private List<ECGChannelData> channelDataList;
    /**
     * The int-sample variant is a single set of twelve leads rather than a list.
     */
    private ECGChannelData2g channelData2g;
    /**
     * Unset ints read as 0, so a zero cannot tell an unmeasured value from a measured zero.
     */
    private int heartRate, pr, qrs, qtc, qt, paxis, qrsaxis, taxis;
    /**
     * The same holds for these doubles, which default to 0.0.
     */
    private double rv5sv1, rv5, sv1;
    private String doctorComment;
    private EcgDataAIResult aiDiagnosisResult;

    public String getFhp() { return fhp; }
    public void setFhp(String fhp) { this.fhp = fhp; }
    public String getFlp() { return flp; }
    public void setFlp(String flp) { this.flp = flp; }
    public void setFnotch(String fnotch) { this.fnotch = fnotch; }
    public List<ECGChannelData> getChannelDataList() { return channelDataList; }
    public void setChannelDataList(List<ECGChannelData> channelDataList) { this.channelDataList = channelDataList; }
    public ECGChannelData2g getChannelData2g() { return channelData2g; }
    public void setChannelData2g(ECGChannelData2g channelData2g) { this.channelData2g = channelData2g; }
    public int getHeartRate() { return heartRate; }
    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }
    public int getPr() { return pr; }
    public void setPr(int pr) { this.pr = pr; }
    public int getQrs() { return qrs; }
    public void setQrs(int qrs) { this.qrs = qrs; }
    public int getQtc() { return qtc; }
    public void setQtc(int qtc) { this.qtc = qtc; }
    public int getQt() { return qt; }
    public void setQt(int qt) { this.qt = qt; }
    public int getPaxis() { return paxis; }
    public void setPaxis(int paxis) { this.paxis = paxis; }
    public int getQrsaxis() { return qrsaxis; }
    public void setQrsaxis(int qrsaxis) { this.qrsaxis = qrsaxis; }
    public int getTaxis() { return taxis; }
    public void setTaxis(int taxis) { this.taxis = taxis; }
    public void setRv5sv1(double rv5sv1) { this.rv5sv1 = rv5sv1; }
    public double getRv5() { return rv5; }
    public void setRv5(double rv5) { this.rv5 = rv5; }
    public double getSv1() { return sv1; }
    public void setSv1(double sv1) { this.sv1 = sv1; }
    public void setDoctorComment(String doctorComment) { this.doctorComment = doctorComment; }
    public void setAiDiagnosisResult(EcgDataAIResult aiDiagnosisResult) { this.aiDiagnosisResult = aiDiagnosisResult; }
}
