/*
 * UserInfo subclass that adds patient-specific data: a health-record authorization value, which
 * starts as "1" rather than null, a signing relation flag and an unread count.
 */
package com.oblerio.yixin.core.model;

import android.text.TextUtils;

public class PatientInfo extends UserInfo {
    private String healthRecordAuthorize = "1";

    private int signedRelFlag;

    /**
     * Uses accountName when it is neither null nor empty, otherwise alias; both are inherited from
     * UserInfo, and alias is returned as is, so it may be null.
     */
    public String getPatientName() {

        return !TextUtils.isEmpty(accountName) ? accountName : alias;
    }

    public String getHealthRecordAuthorize() {
        return healthRecordAuthorize;
    }

    public void setHealthRecordAuthorize(String healthRecordAuthorize) {
        this.healthRecordAuthorize = healthRecordAuthorize;
    }

    public int getSignedRelFlag() {
        return signedRelFlag;
    }

    public void setSignedRelFlag(int signedRelFlag) {
        this.signedRelFlag = signedRelFlag;
    }

    private int unreadMessage;

    public void setUnreadMessage(int unreadMessage) {
        this.unreadMessage = unreadMessage;
    }

    public int getUnreadMessage() {
        return unreadMessage;
    }
}
