package com.oblerio.yixin.common.network;

/**
 * Receives the outcome of an AbsAsyncTask: the backend's code (0 for success) and message with the
 * parsed data. By default a code of 0 goes to onSuccess and any other code to onFail, so it also
 * serves where a common.callback.ResultCallback is expected.
 */
public abstract class ResultCallback<T> implements com.oblerio.yixin.common.callback.ResultCallback<T> {

    public void onResult(int code, String msg, T data) {
        if (code == 0) {
            onSuccess(data);
        } else {
            onFail(code, msg);
        }
    }

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onFail(int code, String msg) {
    }
}
