/*
 * Persisted reminder setting for a health log type. OrmLite uses the type, stored by its enum
 * name, as the primary key, so each HealthLogType has at most one alarm row. Renaming an enum
 * constant stops it matching rows saved under the old name.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 健康日志的闹钟
 */
public class HealthLogAlarm implements Serializable {
    private static final long serialVersionUID = 6869887816052064060L;

    /**
     * 闹钟类型，用来作为主键
     */
    @DatabaseField(id = true, dataType = DataType.ENUM_STRING)
    private HealthLogType mType;

    /**
     * 闹钟是否打开
     */
    @DatabaseField
    private boolean isOpenAlarm;

    /**
     * 小时
     */
    @DatabaseField
    private int hour;

    /**
     * 分钟
     */
    @DatabaseField
    private int minutes;

    /**
     * 获取类型
     */
    public HealthLogType getmType() {
        return mType;
    }

    public void setmType(HealthLogType type) {
        this.mType = type;
    }

    /**
     * isOpenAlarm
     *
     * @return isOpenAlarm
     */
    public boolean isOpenAlarm() {
        return isOpenAlarm;
    }

    public void setOpenAlarm(boolean isOpenAlarm) {
        this.isOpenAlarm = isOpenAlarm;
    }

    /**
     * Not range-checked; any int is stored as given.
     */
    public int getHour() {
        return hour;
    }

    /**
     * No check that the value is a valid hour of the day.
     */
    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
