/*
 * Serializable holder for one family member: member and home ids, householder flag, birthday,
 * gender, identity document number, basic user info and tag ids. Every accessor reads or writes
 * its field directly, with no validation or conversion.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class FamilyMemb implements Serializable {

    /**
     * 户主标志
     */
    private String householderFlag;

    /**
     * 家庭成员id
     */
    private String membId;

    /**
     * 生日
     */
    private String birthday;

    /**
     * 性别
     */
    private int gender;

    /**
     * 家庭id
     */
    private String homeId;

    /**
     * 身份证号码/护照号码
     */
    private String identityNumber;

    /**
     * 用户基础信息
     */
    private RawUserInfo basicInfo;

    /**
     * 用户标签
     */
    private List<String> tagIdList;

    private String ext02;

    public String getHouseholderFlag() {
        return householderFlag;
    }

    public void setHouseholderFlag(String householderFlag) {
        this.householderFlag = householderFlag;
    }

    public String getMembId() {
        return membId;
    }

    public void setMembId(String membId) {
        this.membId = membId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getHomeId() {
        return homeId;
    }

    public void setHomeId(String homeId) {
        this.homeId = homeId;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public RawUserInfo getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(RawUserInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public List<String> getTagIdList() {
        return tagIdList;
    }

    public void setTagIdList(List<String> tagIdList) {
        this.tagIdList = tagIdList;
    }

    public String getExt02() {
        return ext02;
    }

    public void setExt02(String ext02) {
        this.ext02 = ext02;
    }
}
