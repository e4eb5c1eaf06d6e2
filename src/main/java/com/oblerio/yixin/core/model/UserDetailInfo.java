/*
 * Holds an account's detailed profile as an ORMLite table row, including identity number, gender,
 * birthday, city code, description, introduction and address. It also carries a UserInfo for the
 * basic account data. That object travels only through Java serialization and is not stored in the
 * table.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class UserDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated by the database on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;

    private UserInfo basicInfo;

    @DatabaseField
    private String identityNumber;

    @DatabaseField
    private String ext02;

    /**
     * A plain int with no named values here. An unset profile reads 0.
     */
    @DatabaseField
    private int gender;

    /**
     * Kept as text; nothing here parses or checks the date.
     */
    @DatabaseField
    private String birthday;

    /**
     * A string, so a code keeps any leading zeros.
     */
    @DatabaseField
    private String cityCode;

    @DatabaseField
    private String description;

    @DatabaseField
    private String introduction;

    @DatabaseField
    private String address;

    @DatabaseField
    private String ext03;

    public UserInfo getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(UserInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getExt02() {
        return ext02;
    }

    public void setExt02(String ext02) {
        this.ext02 = ext02;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getExt03() {
        return ext03;
    }

    public void setExt03(String ext03) {
        this.ext03 = ext03;
    }
}
