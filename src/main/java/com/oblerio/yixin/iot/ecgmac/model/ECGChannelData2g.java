/*
 * Uses the same twelve-lead layout as the short-sample class but stores int samples, each lead as
 * its own array behind a getter and setter pair.
 */
package com.oblerio.yixin.iot.ecgmac.model;

/**
 * 2G设备心电图的12导联采样(整型)
 */
public class ECGChannelData2g {
    /**
     * Fields are null until set; getters and setters pass the array reference through unchanged,
     * so this holder and its callers share one array per lead.
     */
    private int[] vI, vII, vIII, aVr, aVl, aVf, V1, V2, V3, V4, V5, V6;

    public int[] getvI() {
        return vI;
    }

    /**
     * Nothing here ties the twelve arrays to one length, so code that walks leads side by side
     * depends on whoever filled them.
     */
    public void setvI(int[] vI) {
        this.vI = vI;
    }

    public int[] getvII() {
        return vII;
    }

    public void setvII(int[] vII) {
        this.vII = vII;
    }

    public int[] getvIII() {
        return vIII;
    }

    public void setvIII(int[] vIII) {
        this.vIII = vIII;
    }

    public int[] getaVr() {
        return aVr;
    }

    public void setaVr(int[] aVr) {
        this.aVr = aVr;
    }

    public int[] getaVl() {
        return aVl;
    }

    public void setaVl(int[] aVl) {
        this.aVl = aVl;
    }

    public int[] getaVf() {
        return aVf;
    }

    public void setaVf(int[] aVf) {
        this.aVf = aVf;
    }

    public int[] getV1() {
        return V1;
    }

    public void setV1(int[] V1) {
        this.V1 = V1;
    }

    public int[] getV2() {
        return V2;
    }

    public void setV2(int[] V2) {
        this.V2 = V2;
    }

    public int[] getV3() {
        return V3;
    }

    public void setV3(int[] V3) {
        this.V3 = V3;
    }

    public int[] getV4() {
        return V4;
    }

    public void setV4(int[] V4) {
        this.V4 = V4;
    }

    public int[] getV5() {
        return V5;
    }

    public void setV5(int[] V5) {
        this.V5 = V5;
    }

    public int[] getV6() {
        return V6;
    }

    public void setV6(int[] V6) {
        this.V6 = V6;
    }
}
