/*
 * Serializable pair of strings reporting a payment outcome: the business number it concerns and
 * the result value, both stored as given.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class PaySuccess implements Serializable {

    private String businessNo;

    private String payResult;

    public String getBusinessNo() {
        return businessNo;
    }

    public void setBusinessNo(String businessNo) {
        this.businessNo = businessNo;
    }

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

}
