/*
 * Holds one ECG data packet: a sequence number, three accelerometer axis readings, a battery level
 * and an array of ECG samples, with plain getters and setters.
 */
package com.oblerio.yixin.iot.magitor.bean;

import java.io.Serializable;

/**
 * 心电一系列数据包内容
 */
public class ECGBlock implements Serializable {
    //序号
    private int SeqID;
    /**
     * 加速度传感器X坐标
     */
    private int Accx;
    /**
     * 加速度传感器Y坐标
     */
    private int Accy;
    /**
     * 加速度传感器Z坐标
     */
    private int Accz;
    /**
     * 电量容量
     */
    private int Batlevel;
    /**
     * 心电数据
     */
    private int[] ECG;

    public int getAccx() {
        return Accx;
    }

    public void setAccx(int accx) {
        Accx = accx;
    }

    public int getAccy() {
        return Accy;
    }

    public void setAccy(int accy) {
        Accy = accy;
    }

    public int getAccz() {
        return Accz;
    }

    public void setAccz(int accz) {
        Accz = accz;
    }

    public int getBatlevel() {
        return Batlevel;
    }

    public void setBatlevel(int batlevel) {
        Batlevel = batlevel;
    }

    /**
     * The array is stored and returned as the same reference, so changes made through it by a
     * caller show up in this block.
     */
    public int[] getECG() {
        return ECG;
    }

    public void setECG(int[] ECG) {
        this.ECG = ECG;
    }

    public int getSeqID() {
        return SeqID;
    }

    public void setSeqID(int seqID) {
        SeqID = seqID;
    }
}
