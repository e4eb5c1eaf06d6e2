/*
 * Serializable bean for one broadcast in a user's own live list, covering stream and app names,
 * session, scope (type, id, region, hospital), schedule and audience figures. Every field is a
 * String, ids and counts included, and each accessor stores or returns the value unchanged with no
 * parsing or defaulting. It overlaps LiveStreamInfo but uses different types: liveType, scopeType
 * and accountId are text here.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class MyLive implements Serializable {
    private String streamName;
    /**
     * ext01, ext02 and ext05 carry no fixed meaning in this class; only their text is kept.
     */
    private String ext05;
    private String endTime;
    private String createTime;
    private String ext01;
    private String scopeType;
    private String scopeHospitalName;
    private String sessionId;
    private String scopeId;
    private String scopeRegionName;
    private String notice;
    /**
     * startTime, endTime, createTime and appointmentTime are stored as the given text with no
     * format enforced, so ordering them depends on the format the producer used.
     */
    private String startTime;
    private String liveType;
    private String appointmentTime;
    /**
     * accountId is text here, while LiveStreamInfo keeps accountId as a long, so comparing the two
     * requires parsing this one.
     */
    private String accountId;
    private String ext02;


    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExt05() {
        return ext05;
    }

    public void setExt05(String ext05) {
        this.ext05 = ext05;
    }

    public String getLiveType() {
        return liveType;
    }

    public void setLiveType(String liveType) {
        this.liveType = liveType;
    }

    private String onlineNum; // 在线人数
    private String actorNum; // 连麦人数
    private String appName; // 参与直播的app的名称

    /**
     * The counts are strings, so an empty or non-numeric value passes through unchecked. Parse
     * them before comparing: as text, "12" sorts before "9".
     */
    public String getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(String onlineNum) {
        this.onlineNum = onlineNum;
    }

    public String getActorNum() {
        return actorNum;
    }

    public void setActorNum(String actorNum) {
        this.actorNum = actorNum;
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

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public String getScopeRegionName() {
        return scopeRegionName;
    }

    public void setScopeRegionName(String scopeRegionName) {
        this.scopeRegionName = scopeRegionName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getExt01() {
        return ext01;
    }

    public void setExt01(String ext01) {
        this.ext01 = ext01;
    }

    /**
     * Unlike LiveStreamInfo.getNotice, this returns null when no notice was set.
     */
    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getScopeType() {
        return scopeType;
    }

    public void setScopeType(String scopeType) {
        this.scopeType = scopeType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getExt02() {
        return ext02;
    }

    public void setExt02(String ext02) {
        this.ext02 = ext02;
    }

    public String getScopeHospitalName() {
        return scopeHospitalName;
    }

    public void setScopeHospitalName(String scopeHospitalName) {
        this.scopeHospitalName = scopeHospitalName;
    }

}
