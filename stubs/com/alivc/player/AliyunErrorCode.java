package com.alivc.player;

/** Stand-in for the player SDK's error codes. */
public enum AliyunErrorCode {
    ALIVC_ERROR_LOADING_TIMEOUT(4008);

    private final int code;

    AliyunErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
