/*
 * Catalog of health metric kinds. Each has a server metric id string, a notification id and a
 * display name; lab values also carry a unit and an upper bound. Lookups go by id, falling back to
 * UNKNOW, or by name, falling back to WEIGHT.
 */
package com.oblerio.yixin.core.model;

import android.text.TextUtils;

/**
 * 健康日志的类型
 */
public enum HealthLogType {

    /**
     * Constants built with three arguments leave mUnit null and maxValue 0.0, so callers of
     * getmUnit and getMaxValue must handle both.
     */
    WEIGHT("10002", 1, "体重"),
    BLOODPRESSURE("10001", 2, "血压"),
    GLYCEMIA("10003", 3, "血糖"),
    TEMPERATURE("10004", 4, "体温"),
    HEIGHT("10007", 5, "身高"),
    UCR("11001", 6, "尿肌酐", "mmol/d", 40),
    SCR("11002", 7, "血肌酐", "μmol/L", 1500),
    BUN("11003", 8, "尿素氮", "mmol/L", 45),
    BUA("11004", 9, "血尿酸", "μmol/L", 800),
    HBALC("11005", 10, "糖化血红蛋白", "%", 20),
    HCY("11006", 11, "同型半胱氨酸", "μmol/L", 60),
    VD("11007", 12, "维生素D", "nmol/L", 400),
    STEP("10008", 13, "计步"),
    HEALTHSTATUS("11009", 14, "健康状态"),
    SPO2("12000", 15, "血氧饱和度", "%", 100),
    PRBMP("12001", 16, "脉率", "bmp", 220),
    PI("12002", 17, "血流灌注指数", "%", 100),
    /**
     * Empty id and name. Lookups reject an empty argument, so this constant is reached only as the
     * by-id fallback.
     */
    UNKNOW("", 100, "");

    private String mMetricsId;
    private int mNotificationId;
    private String mName;
    private String mUnit;
    private double maxValue;

    HealthLogType(String metricsId, int notificationId, String name, String unit, double maxValue) {
        mMetricsId = metricsId;
        mNotificationId = notificationId;
        mName = name;
        mUnit = unit;
        this.maxValue = maxValue;
    }

    HealthLogType(String metricsId, int notificationId, String name) {
        mMetricsId = metricsId;
        mNotificationId = notificationId;
        mName = name;
    }

    public String getmMetricsId() {
        return mMetricsId;
    }

    /**
     * Changes the shared enum constant itself, so every user sees it, and getHealthLogTypeById
     * then matches the new id.
     */
    public void setmMetricsId(String mMetricsId) {
        this.mMetricsId = mMetricsId;
    }

    public int getmNotificationId() {
        return mNotificationId;
    }

    public void setmNotificationId(int mNotificationId) {
        this.mNotificationId = mNotificationId;
    }

    public String getName() {
        return mName;
    }

    public String getmUnit() {
        return mUnit;
    }

    public double getMaxValue() {
        return maxValue;
    }

    /**
     * 通过metricsId获取当前健康日志类型
     *
     * @param metricsId metricsId
     * @return healthLogType
     */
    public static HealthLogType getHealthLogTypeById(String metricsId) {
        // Gives the constants in declaration order; the first match wins.
        HealthLogType[] values = HealthLogType.class.getEnumConstants();
        HealthLogType healthLogType;
        for (HealthLogType value : values) {
            healthLogType = value;
            String id = healthLogType.getmMetricsId();
            // E.g. "10003" gives GLYCEMIA; null, "" or "99999" gives UNKNOW.
            if (!TextUtils.isEmpty(metricsId) && metricsId.equals(id)) {
                return healthLogType;
            }
        }
        return UNKNOW;
    }

    /**
     * 通过metricsName获取当前健康日志类型
     *
     * @param name name
     * @return healthLogType
     */
    public static HealthLogType getHealthLogTypeByName(String name) {
        HealthLogType[] values = HealthLogType.class.getEnumConstants();
        HealthLogType healthLogType;
        for (HealthLogType value : values) {
            healthLogType = value;
            String logName = healthLogType.getName();
            // E.g. "血糖" gives GLYCEMIA. An empty or unknown name gives WEIGHT, not UNKNOW, so a
            // miss looks the same as weight.
            if (!TextUtils.isEmpty(name) && name.equals(logName)) {
                return healthLogType;
            }
        }
        return WEIGHT;
    }

}
