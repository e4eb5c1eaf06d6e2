/*
 * Generic callback reporting either a typed success result or a failure code and message.
 */
package com.oblerio.yixin.common.callback;

/**
 * @Description: 通用的回调接口，Success/Fail的回调
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFail(int code, String msg);
}
