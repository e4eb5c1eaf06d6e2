/*
 * Serializable record of one signed relation between a patient and a doctor, with the service
 * package and tag data attached. It has plain accessors only, and nothing keeps paired fields in
 * step. servicePkgId and signedServicePkg, signedTags and signedTagList, and paymentStatus and
 * paymentStatusMap can each disagree if only one side is set.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientSign implements Serializable {
    private String aUserId;// 病人user_id
    /**
     * createTime is text here, unlike the long createTime of the offline signing models.
     */
    private String createTime;// 创建签约时间
    private int servicePkgId; // 服务包id
    private String signedId;// 签约id
    /**
     * signedType and status are ints that read 0 until set, so 0 cannot be told apart from an
     * unset value.
     */
    private int signedType;// 签约类型
    private int status;// 状态
    private String zUserId;// 签约医生user_id

    private SignedServicePkg signedServicePkg;
    private List<SignedPatientTag> signedTagList;
    /**
     * signedServicePkgList and paymentStatusMap start empty rather than null, so callers can
     * iterate or put without a check unless a setter replaces them with null. signedServicePkg and
     * signedTagList have no initializer and start null.
     */
    private List<SignedServicePkg> signedServicePkgList = new ArrayList<>();

    /**
     * Keys and values are both strings, and this class never reads or fills the map itself.
     */
    private Map<String, String> paymentStatusMap = new HashMap<>();// 支付状态表

    private String signedTags;  //已选标签
    private String paymentStatus;// 签约后的支付状态
    private int unreadMessage; // 未读消息

    public String getaUserId() {
        return aUserId;
    }

    public void setaUserId(String aUserId) {
        this.aUserId = aUserId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getServicePkgId() {
        return servicePkgId;
    }

    public void setServicePkgId(int servicePkgId) {
        this.servicePkgId = servicePkgId;
    }

    public String getSignedId() {
        return signedId;
    }

    public void setSignedId(String signedId) {
        this.signedId = signedId;
    }

    public SignedServicePkg getSignedServicePkg() {
        return signedServicePkg;
    }

    public void setSignedServicePkg(SignedServicePkg signedServicePkg) {
        this.signedServicePkg = signedServicePkg;
    }

    public List<SignedPatientTag> getSignedTagList() {
        return signedTagList;
    }

    public void setSignedTagList(List<SignedPatientTag> signedTagList) {
        this.signedTagList = signedTagList;
    }

    public String getSignedTags() {
        return signedTags;
    }

    public void setSignedTags(String signedTags) {
        this.signedTags = signedTags;
    }

    public int getSignedType() {
        return signedType;
    }

    public void setSignedType(int signedType) {
        this.signedType = signedType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getzUserId() {
        return zUserId;
    }

    public void setzUserId(String zUserId) {
        this.zUserId = zUserId;
    }

    public void setUnreadMessage(int unreadMessage) {
        this.unreadMessage = unreadMessage;
    }

    public int getUnreadMessage() {
        return unreadMessage;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public List<SignedServicePkg> getSignedServicePkgList() {
        return signedServicePkgList;
    }

    public void setSignedServicePkgList(List<SignedServicePkg> signedServicePkgList) {
        this.signedServicePkgList = signedServicePkgList;
    }

    /**
     * Returns the live map rather than a copy, so entries the caller puts change this record;
     * getSignedServicePkgList behaves the same way for its list.
     */
    public Map<String, String> getPaymentStatusMap() {
        return paymentStatusMap;
    }

    public void setPaymentStatusMap(Map<String, String> paymentStatusMap) {
        this.paymentStatusMap = paymentStatusMap;
    }

}
