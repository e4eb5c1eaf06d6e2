/*
 * Carries the state of one live room as loose fields: an int live type, three flags, a title and
 * notice, an account's id, name and image URL, session and stream identifiers, appointment and end
 * times, a password, a count and two extension strings. Every field except liveType is a String,
 * and no setter checks or converts its input. Flags, counts and times therefore arrive exactly as
 * text, and callers parse or compare them themselves. The object is serializable with a fixed
 * version id.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class LiveRoomInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only primitive field, so an unset live type reads as 0 while every other unset field
     * reads as null.
     */
    private int liveType;

    /**
     * onlineFlag, liveFlag and appointmentFlag are strings, not booleans, so testing them means
     * comparing text. A null flag must be handled before any method is called on it.
     */
    private String onlineFlag;

    private String appointmentTime;

    private String accountId;

    /**
     * appName and streamName are held as separate fields; this class never combines them.
     */
    private String appName;

    private String streamName;

    private String ext05;

    private String title;

    private String dataType;

    private String accountName;

    private String accountImageUrl;

    /**
     * A plain String field, so it is part of the serialized form, and its getter returns it
     * unchanged.
     */
    private String password;

    private String sessionId;

    private String notice;

    /**
     * Text, not a number: incrementing or comparing it needs a parse, which fails on null or
     * non-numeric content.
     */
    private String count;

    private String liveFlag;

    private String appointmentFlag;

    private String ext02;

    private String endTime;

    public int getLiveType() {
        return liveType;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    public String getOnlineFlag() {
        return onlineFlag;
    }

    public void setOnlineFlag(String onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getExt05() {
        return ext05;
    }

    public void setExt05(String ext05) {
        this.ext05 = ext05;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountImageUrl() {
        return accountImageUrl;
    }

    public void setAccountImageUrl(String accountImageUrl) {
        this.accountImageUrl = accountImageUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getLiveFlag() {
        return liveFlag;
    }

    public void setLiveFlag(String liveFlag) {
        this.liveFlag = liveFlag;
    }

    public String getAppointmentFlag() {
        return appointmentFlag;
    }

    public void setAppointmentFlag(String appointmentFlag) {
        this.appointmentFlag = appointmentFlag;
    }

    public String getExt02() {
        return ext02;
    }

    public void setExt02(String ext02) {
        this.ext02 = ext02;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
