/*
 * Holds the WeChat prepay fields the server returns, filled through the setters when fastjson
 * parses the response. PayConfig.startWxPay reads each one back and copies it unchanged into the
 * SDK's PayReq.
 */
package com.oblerio.yixin.common.pay;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 服务器返回的微信支付预下单参数
 */
public class WXPayPre {

    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The JSON key is package, which is a Java keyword, so the annotation maps it to packageValue;
     * without it the field would stay null and PayReq.packageValue would be sent empty.
     */
    @JSONField(name = "package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
