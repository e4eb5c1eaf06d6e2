/*
 * Payment channel, one of exactly two constants: WEIXIN or ZHIFUBAO.
 */
package com.oblerio.yixin.core.model;

public enum PaymentType {
    WEIXIN, ZHIFUBAO
}
