/*
 * ORMLite-persisted cache entry for one ECG recording, keyed by its local file path. It holds the
 * version, the duration in seconds, the heart rate and a serialized AI analysis result, and the
 * version helpers let callers branch on the recording format.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 心电缓存类
 */
public class SimpleECGData implements Serializable{
    protected static final long serialVersionUID = 136824341332556680L;
    /**
     * localPath is the primary key, so saving two entries with the same path targets the same row.
     */
    @DatabaseField(id = true)
    private String localPath;

    @DatabaseField
    private int version;
    @DatabaseField
    private int durationSecond;
    @DatabaseField
    private int heartRate;
    /**
     * Stored as a serialized blob, so EcgDataAIResult must stay Serializable and compatible with
     * rows already written.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private EcgDataAIResult ecgDataAIResult;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDurationSecond() {
        return durationSecond;
    }

    public void setDurationSecond(int durationSecond) {
        this.durationSecond = durationSecond;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public EcgDataAIResult getEcgDataAIResult() {
        return ecgDataAIResult;
    }

    public void setEcgDataAIResult(EcgDataAIResult ecgDataAIResult) {
        this.ecgDataAIResult = ecgDataAIResult;
    }

    /**
     * Only the exact values 1 and 3 are recognized. Any other version, including the default 0,
     * makes both helpers return false.
     */
    public boolean isVersionOne(){
        return version == 1;
    }

    public boolean isVersionThree(){
        return version == 3;
    }
}
