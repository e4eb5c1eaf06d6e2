/*
 * Each constant carries a fixed int code, NORMAL 0 and OPEN 1, which getValue returns.
 */
package com.oblerio.yixin.core.pn.model;

/**
 * 公众号使用场景: 开放的公众号在会话列表中单独打开(见ChatMessageUtils.isOpenPublicNumber)
 */
public enum PublicNumberUsingType {
    NORMAL(0),
    OPEN(1);

    private int value;

    PublicNumberUsingType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
