/*
 * Holds one family member record: identity and contact numbers, a name, gender, age, a householder
 * flag and a list of tag ids. Every scalar value is a string that no setter checks, and the list
 * is stored by reference.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class OfflineFamilyMemb implements Serializable {

    private static final long serialVersionUID = 1L;

    private String identityNumber;

    private String contactNumber;

    /**
     * The getter returns this list itself, not a copy, so adding or removing tag ids through it
     * changes the record. It is null until set, so check it before iterating.
     */
    private List<String> signedPatientTagIds;

    private String gender;

    /**
     * Age is text, so a numeric comparison needs a parse, which fails on null or non-numeric
     * content.
     */
    private String age;

    private String patientName;

    /**
     * A String flag, not a boolean, so testing it means comparing the stored text.
     */
    private String householderFlag;

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public List<String> getSignedPatientTagIds() {
        return signedPatientTagIds;
    }

    public void setSignedPatientTagIds(List<String> signedPatientTagIds) {
        this.signedPatientTagIds = signedPatientTagIds;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getHouseholderFlag() {
        return householderFlag;
    }

    public void setHouseholderFlag(String householderFlag) {
        this.householderFlag = householderFlag;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
