/*
 * Serializable holder that pairs a hospital member sign record with a filter count and the related
 * user account info. Each is a plain field with a getter and setter.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * Filter + MembSign
 */
public class FilterHospitalMembSign implements Serializable {

    private HospitalMembSign record;
    /**
     * Stays 0 until setFilterCount is called.
     */
    private int filterCount;
    private UserDetailInfo userAccountInfo;

    public HospitalMembSign getRecord() {
        return record;
    }

    public void setRecord(HospitalMembSign record) {
        this.record = record;
    }

    public int getFilterCount() {
        return filterCount;
    }

    public void setFilterCount(int filterCount) {
        this.filterCount = filterCount;
    }

    public UserDetailInfo getUserAccountInfo() {
        return userAccountInfo;
    }

    public void setUserAccountInfo(UserDetailInfo userAccountInfo) {
        this.userAccountInfo = userAccountInfo;
    }
}
