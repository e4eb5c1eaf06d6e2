/*
 * Holds a date string and an address string for ECG data, each starting as an empty string.
 */
package com.oblerio.yixin.iot.magitor.bean;

import java.io.Serializable;

/**
 * 心电数据的日期与地址
 *
 */

public class ECGData implements Serializable {
    private String ECGDATA_date = "";
    private String ECGDATA_address = "";

    /**
     * The getECGDIAG_date and setECGDIAG_date accessors read and write the ECGDATA_date field.
     */
    public String getECGDIAG_date() {
        return ECGDATA_date;
    }

    public void setECGDIAG_date(String ECGDIAG_date) {
        this.ECGDATA_date = ECGDIAG_date;
    }

    public String getECGDATA_address() {
        return ECGDATA_address;
    }

    public void setECGDATA_address(String ECGDATA_address) {
        this.ECGDATA_address = ECGDATA_address;
    }
}
