/*
 * ORMLite row tracking step progress under one key for an account: the latest reading, a base
 * reading and a target.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 设备数据，例如：步数，转为实体类
 */
public class StepData implements Serializable{
    /**
     * key is the primary id, so a second save with the same key replaces that row.
     */
    @DatabaseField(id = true)
    private String key;
    /**
     * Both step counts start at -1 rather than 0, which keeps an unset count distinct from a real
     * reading of zero.
     */
    @DatabaseField
    private int latestStepCount = -1;   //目前步数
    @DatabaseField
    private int baseStepCount = -1;     //基准步数
    /**
     * The target defaults to 10000 until it is set explicitly.
     */
    @DatabaseField
    private int targetCount  = 10000;   //目标步数
    @DatabaseField
    private String accountId;   //用户id

    public int getBaseStepCount() {
        return baseStepCount;
    }

    public void setBaseStepCount(int baseStepCount) {
        this.baseStepCount = baseStepCount;
    }

    public int getTargetCount() {
        return targetCount;
    }

    public void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getLatestStepCount() {
        return this.latestStepCount;
    }

    public void setLatestStepCount(int latestStepCount) {
        this.latestStepCount = latestStepCount;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
