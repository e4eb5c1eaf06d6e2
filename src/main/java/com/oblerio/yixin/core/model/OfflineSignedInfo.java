/*
 * Serializable record of one signing captured offline: patient identity and address, chosen
 * service packages and tags, family members, both signature images as remote URLs and local file
 * paths, and the upload outcome. Apart from equals, every member is a direct field accessor.
 * equals treats two records as the same whenever their createTime values match. That lines up with
 * the field's comment that the creation time identifies a record, and it lets list lookups find an
 * entry by that value alone.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class OfflineSignedInfo implements Serializable {
    /**
     * 离线签约的创建时间点，唯一确定一条离线签约记录
     */
    private long createTime;

    /**
     * 病人身份证号码
     */
    private String identityNumber;
    private String patientName;
    private String identityAddress;
    /**
     * 签约时选择的城市地区对应的code
     */
    private String cityCode;
    /**
     * 签约时填写的详细地址
     */
    private String detailAddress;

    /**
     * 签约的服务包
     */
    private List<String> servicePkgIds;

    /**
     * 签约的标签
     */
    private List<String> signedPatientTagIds;

    /**
     * 医生签名图片下载地址
     */
    private String docSignatureImgUrl;

    /**
     * 上传状态和上传错误信息
     */
    private int uploadStatus = -1;
    /**
     * uploadStatus above starts at -1 rather than Java's default 0, so a fresh record can be told
     * apart from one whose status was set to 0; uploadErrMsg starts null.
     */
    private String uploadErrMsg;

    /**
     * expTime is kept as text with no parsing, so any expiry check must convert it first.
     */
    private String expTime;

    /**
     * 病人签名图片下载地址
     */
    private String patientSignatureImgUrl;

    /**
     * 家庭成员信息
     */
    private List<OfflineFamilyMemb> familymembs;

    /**
     * 签名图片的本地文件路径
     */
    private String docSignatureImgFilePath;
    /**
     * The local paths sit beside the URLs for the same two signatures. Each setter changes one
     * form without touching the other, so the two forms can disagree.
     */
    private String patientSignatureImgFilePath;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getIdentityAddress() {
        return identityAddress;
    }

    public void setIdentityAddress(String identityAddress) {
        this.identityAddress = identityAddress;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this record. None
     * of the list fields has an initializer, so each reads null until set.
     */
    public List<String> getServicePkgIds() {
        return servicePkgIds;
    }

    public void setServicePkgIds(List<String> servicePkgIds) {
        this.servicePkgIds = servicePkgIds;
    }

    public List<String> getSignedPatientTagIds() {
        return signedPatientTagIds;
    }

    public void setSignedPatientTagIds(List<String> signedPatientTagIds) {
        this.signedPatientTagIds = signedPatientTagIds;
    }

    public String getDocSignatureImgUrl() {
        return docSignatureImgUrl;
    }

    public void setDocSignatureImgUrl(String docSignatureImgUrl) {
        this.docSignatureImgUrl = docSignatureImgUrl;
    }

    public String getPatientSignatureImgUrl() {
        return patientSignatureImgUrl;
    }

    public void setPatientSignatureImgUrl(String patientSignatureImgUrl) {
        this.patientSignatureImgUrl = patientSignatureImgUrl;
    }

    public List<OfflineFamilyMemb> getFamilymembs() {
        return familymembs;
    }

    public void setFamilymembs(List<OfflineFamilyMemb> familymembs) {
        this.familymembs = familymembs;
    }

    public String getDocSignatureImgFilePath() {
        return docSignatureImgFilePath;
    }

    public void setDocSignatureImgFilePath(String docSignatureImgFilePath) {
        this.docSignatureImgFilePath = docSignatureImgFilePath;
    }

    public String getPatientSignatureImgFilePath() {
        return patientSignatureImgFilePath;
    }

    public void setPatientSignatureImgFilePath(String patientSignatureImgFilePath) {
        this.patientSignatureImgFilePath = patientSignatureImgFilePath;
    }

    public String getUploadErrMsg() {
        return uploadErrMsg;
    }

    public void setUploadErrMsg(String uploadErrMsg) {
        this.uploadErrMsg = uploadErrMsg;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getExpTime() {
        return expTime;
    }

    public void setExpTime(String expTime) {
        this.expTime = expTime;
    }

    /**
     * Equality rests on createTime alone. Records with createTime 1700 but a different patientName
     * or different servicePkgIds compare equal, so List.contains or remove on a list of these
     * matches by time only.
     */
    @Override
    public boolean equals(Object o) {
        return this.createTime == ((OfflineSignedInfo) o).getCreateTime();
    }
}
