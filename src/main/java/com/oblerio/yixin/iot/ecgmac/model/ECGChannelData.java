/*
 * Holds the twelve lead sample arrays of one ECG segment as 16-bit values, one array per lead,
 * each behind a plain getter and setter; nothing here checks that the arrays have matching
 * lengths.
 */
package com.oblerio.yixin.iot.ecgmac.model;

/**
 * 一段心电图的12导联采样(短整型)
 */
public class ECGChannelData {
    /**
     * Every field stays null until its setter runs; getters hand back the stored array itself, not
     * a copy, so writing into the returned array changes this object.
     */
    private short[] vI, vII, vIII, aVr, aVl, aVf, V1, V2, V3, V4, V5, V6;

    public short[] getvI() {
        return vI;
    }

    /**
     * Setters keep the caller's array reference, so later changes made by the caller also show up
     * here.
     */
    public void setvI(short[] vI) {
        this.vI = vI;
    }

    public short[] getvII() {
        return vII;
    }

    public void setvII(short[] vII) {
        this.vII = vII;
    }

    public short[] getvIII() {
        return vIII;
    }

    public void setvIII(short[] vIII) {
        this.vIII = vIII;
    }

    public short[] getaVr() {
        return aVr;
    }

    public void setaVr(short[] aVr) {
        this.aVr = aVr;
    }

    public short[] getaVl() {
        return aVl;
    }

    public void setaVl(short[] aVl) {
        this.aVl = aVl;
    }

    public short[] getaVf() {
        return aVf;
    }

    public void setaVf(short[] aVf) {
        this.aVf = aVf;
    }

    public short[] getV1() {
        return V1;
    }

    public void setV1(short[] V1) {
        this.V1 = V1;
    }

    public short[] getV2() {
        return V2;
    }

    public void setV2(short[] V2) {
        this.V2 = V2;
    }

    public short[] getV3() {
        return V3;
    }

    public void setV3(short[] V3) {
        this.V3 = V3;
    }

    public short[] getV4() {
        return V4;
    }

    public void setV4(short[] V4) {
        this.V4 = V4;
    }

    public short[] getV5() {
        return V5;
    }

    public void setV5(short[] V5) {
        this.V5 = V5;
    }

    public short[] getV6() {
        return V6;
    }

    public void setV6(short[] V6) {
        this.V6 = V6;
    }
}
