/*
 * Serializable record that ties a local ECG id to an order id and a status, plus diagnosis fields.
 * The status constants run from 1 to 6. Nothing here checks that status holds one of them.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 记录订单和完成状态
 */
public class EcgPayResult implements Serializable {

    /**
     * 待支付状态
     */
    public static final int PAY_WAITING = 1;

    /**
     * 待上传状态
     */
    public static final int WAITING_UPLOAD = 2;

    /**
     * 待诊断状态
     */
    public static final int WAITING_DIAGNOSE = 3;

    /**
     * 诊断完成状态
     */
    public static final int DIAGNOSE_SUCCESS = 4;

    /**
     * 心电被拒绝
     */
    public static final int ECG_REJECT = 5;

    /**
     * 退款成功
     */
    public static final int PAY_REFUND_SUCCESS = 6;

    /**
     * Kept fixed so that stored or transferred instances still deserialize.
     */
    private static final long serialVersionUID = 597152374959045322L;

    private int orderId;

    private String localId;

    private int status;

    private String diagnose;

    /**
     * 诊断内容
     */
    private String diagnoseResult;

    private int text;

    public String getDiagnose() {
        return diagnose;
    }

    public void setDiagnose(String diagnose) {
        this.diagnose = diagnose;
    }

    public String getDiagnoseResult() {
        return diagnoseResult;
    }

    public void setDiagnoseResult(String diagnoseResult) {
        this.diagnoseResult = diagnoseResult;
    }

    public int getText() {
        return text;
    }

    public void setText(int text) {
        this.text = text;
    }

    /**
     * Leaves orderId and status at 0, which matches none of the status constants until a setter
     * runs.
     */
    public EcgPayResult() {
    }

    /**
     * The parameter order is localId, orderId, status, which is not the field order, so check call
     * sites when adding arguments.
     */
    public EcgPayResult(String localId, int orderId, int status) {
        this.localId = localId;
        this.orderId = orderId;
        this.status = status;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
