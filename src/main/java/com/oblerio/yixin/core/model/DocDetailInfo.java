/*
 * Holds a profile record that ORMLite can store as a table row: each field marked @DatabaseField
 * becomes a column, while the unmarked basicInfo lives only in memory and in Java serialization.
 * The database assigns id when the row is first created, and no getter or setter exists for it, so
 * only ORMLite touches that field. Several values come in pairs, such as hospitalName and
 * hospitalNameForDoc, and nothing here keeps the members of a pair in step.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * With no table name given, ORMLite names the table after the class, so renaming the class changes
 * the table it reads and writes.
 */
@DatabaseTable
public class DocDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled in by ORMLite when the row is created; on an object built in code it stays 0 until
     * that insert.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String hospitalNameForDoc;

    @DatabaseField
    private String departmentNameForDoc;

    private UserInfo basicInfo;

    @DatabaseField
    private String name;

    @DatabaseField
    private String regionName;

    @DatabaseField
    private String profressionalNameForDoc;

    @DatabaseField
    private String skill;

    @DatabaseField
    private String extMembId;

    @DatabaseField
    private String hospitalName;

    @DatabaseField
    private String departmentName;

    /**
     * Kept as Integer so a missing value can be stored and read back as null, which stays distinct
     * from 0.
     */
    @DatabaseField
    private Integer authentication;

    /**
     * A primitive int, so an unset value is 0 rather than null.
     */
    @DatabaseField
    private int hospitalAccountId;

    @DatabaseField
    private String professionalTitle;

    @DatabaseField
    private String ext01;

    @DatabaseField
    private String regionCode;

    @DatabaseField
    private String accountId;

    public String getHospitalNameForDoc() {
        return hospitalNameForDoc;
    }

    public void setHospitalNameForDoc(String hospitalNameForDoc) {
        this.hospitalNameForDoc = hospitalNameForDoc;
    }

    public String getDepartmentNameForDoc() {
        return departmentNameForDoc;
    }

    public void setDepartmentNameForDoc(String departmentNameForDoc) {
        this.departmentNameForDoc = departmentNameForDoc;
    }

    public UserInfo getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(UserInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getProfressionalNameForDoc() {
        return profressionalNameForDoc;
    }

    public void setProfressionalNameForDoc(String profressionalNameForDoc) {
        this.profressionalNameForDoc = profressionalNameForDoc;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getExtMembId() {
        return extMembId;
    }

    public void setExtMembId(String extMembId) {
        this.extMembId = extMembId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public Integer getAuthentication() {
        return authentication;
    }

    public void setAuthentication(Integer authentication) {
        this.authentication = authentication;
    }

    public int getHospitalAccountId() {
        return hospitalAccountId;
    }

    public void setHospitalAccountId(int hospitalAccountId) {
        this.hospitalAccountId = hospitalAccountId;
    }

    public String getProfessionalTitle() {
        return professionalTitle;
    }

    public void setProfessionalTitle(String professionalTitle) {
        this.professionalTitle = professionalTitle;
    }

    public String getExt01() {
        return ext01;
    }

    public void setExt01(String ext01) {
        this.ext01 = ext01;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
