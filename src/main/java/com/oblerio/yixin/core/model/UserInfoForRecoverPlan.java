/*
 * UserInfo variant carrying extra account data for recovery plans: role type, creation and
 * last-login times, default app id, a reverse-follow flag, mobile number, three device id slots, a
 * signing flag and a settings string. The accessors only get and set fields.
 */
package com.oblerio.yixin.core.model;

public class UserInfoForRecoverPlan extends UserInfo{

    /**
     * These fields are protected, so subclasses can read them directly as well as through the
     * accessors.
     */
    protected int roleType;
    protected String createTime;
    protected String defaultAppId;
    /**
     * The overridden last-login accessors read and write this class's own field, so for instances
     * of this class they bypass whatever UserInfo's versions store.
     */
    protected String lastestLoginTime;
    protected String reverseFollowFlag;
    /**
     * 手机号码.
     */
    private String mobile;
    /**
     * Three fixed slots rather than a list, so at most three device ids can be attached.
     */
    private String device1Id;
    private String device2Id;
    private String device3Id;
    private String signedRelFlag;
    //"setting1":"{\"behaviourStatisticsFlag\":\"0\",\"lifeStyleFlag\":\"1\"}"
    private String setting1;

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDefaultAppId() {
        return defaultAppId;
    }

    public void setDefaultAppId(String defaultAppId) {
        this.defaultAppId = defaultAppId;
    }

    @Override
    public String getLastestLoginTime() {
        return lastestLoginTime;
    }

    @Override
    public void setLastestLoginTime(String lastestLoginTime) {
        this.lastestLoginTime = lastestLoginTime;
    }

    public String getReverseFollowFlag() {
        return reverseFollowFlag;
    }

    public void setReverseFollowFlag(String reverseFollowFlag) {
        this.reverseFollowFlag = reverseFollowFlag;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDevice1Id() {
        return device1Id;
    }

    public void setDevice1Id(String device1Id) {
        this.device1Id = device1Id;
    }

    public String getDevice2Id() {
        return device2Id;
    }

    public void setDevice2Id(String device2Id) {
        this.device2Id = device2Id;
    }

    public String getDevice3Id() {
        return device3Id;
    }

    public void setDevice3Id(String device3Id) {
        this.device3Id = device3Id;
    }

    public String getSetting1() {
        return setting1;
    }

    public void setSetting1(String setting1) {
        this.setting1 = setting1;
    }

    public String getSignedRelFlag() {
        return signedRelFlag;
    }

    public void setSignedRelFlag(String signedRelFlag) {
        this.signedRelFlag = signedRelFlag;
    }
}
