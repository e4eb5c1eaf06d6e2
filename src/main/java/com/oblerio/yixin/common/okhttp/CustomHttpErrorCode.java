/*
 * Fixed negative codes passed to ResponseCallback.onFailure for cancellation, token refresh
 * outcomes and IO failures, each paired with a user-facing message.
 */
package com.oblerio.yixin.common.okhttp;

public enum CustomHttpErrorCode { //自定义错误码

    REQUEST_IS_CANCELED(-996, "请求已经被取消"),
    RETRY_REFRESH_TOKEN(-997, ""),
    RETRY_REFRESH_TOKEN_ERROR(-998, "用户名或者密码错误，请重新登录"),
    COMMON_HTTP_IO_ERROR(-999, "网络请求异常，请稍后再试～");

    private int code;
    private String desc;

    CustomHttpErrorCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

}
