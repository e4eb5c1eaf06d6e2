/*
 * Purchasable products, each constant holding an app key, a Chinese subject label (multi-lead ECG,
 * single-lead ECG, online outpatient) and a total amount string, which is empty for every constant
 * declared here.
 */
package com.oblerio.yixin.core.model;

public enum ProductType {
    ECGTAB("ecgtab", "多导心电", ""),
    MAGITOR("magitor", "单导心电", ""),
    LIVECONSONLINE("liveconsOnlineOutpatient", "在线门诊", "");

    private String app;
    private String subject;
    private String totalAmount;

    ProductType(String app, String subject, String totalAmount) {
        this.app = app;
        this.subject = subject;
        this.totalAmount = totalAmount;
    }

    public String getApp() {
        return app;
    }

    public String getSubject() {
        return subject;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    /**
     * Enum constants are single shared instances, so this setter and the two below change the
     * value every caller in the process sees.
     */
    public void setApp(String app) {
        this.app = app;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
