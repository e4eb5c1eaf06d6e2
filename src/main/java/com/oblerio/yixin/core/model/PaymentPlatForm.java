/*
 * Serializable holder of five strings for a payment receiving platform: Alipay and WeChat QR
 * codes, Alipay and WeChat app values, and yubi. Each field has a plain getter and setter with no
 * checks, so any field may be null until it is set.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class PaymentPlatForm implements Serializable {

    /**
     * 收款平台支付宝二维码
     */
    private String ali_qrcode;

    /**
     * 收款平台微信二维码
     */
    private String wx_qrcode;

    /**
     * 收款平台微信APP
     */
    private String wx_app;

    /**
     * No value rules apply here; it is stored and returned as given, like the other fields.
     */
    private String yubi;

    /**
     * 收款平台支付宝APP
     */
    private String ali_app;


    public String getAli_qrcode() {
        return ali_qrcode;
    }

    public void setAli_qrcode(String ali_qrcode) {
        this.ali_qrcode = ali_qrcode;
    }

    public String getWx_qrcode() {
        return wx_qrcode;
    }

    public void setWx_qrcode(String wx_qrcode) {
        this.wx_qrcode = wx_qrcode;
    }

    public String getWx_app() {
        return wx_app;
    }

    public void setWx_app(String wx_app) {
        this.wx_app = wx_app;
    }

    public String getYubi() {
        return yubi;
    }

    public void setYubi(String yubi) {
        this.yubi = yubi;
    }

    public String getAli_app() {
        return ali_app;
    }

    public void setAli_app(String ali_app) {
        this.ali_app = ali_app;
    }
}
