/*
 * Pairs a hospital name with a numeric account id.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class HospitalDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int here, unlike the String account ids in FollowPerson and LiveRoomInfo. An unset id
     * therefore reads as 0, and values must fit in 32 bits.
     */
    private int accountId;

    private String hospitalName;

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }
}
