/*
 * A generic one-method callback that receives a single value of type T.
 */
package com.oblerio.yixin.common.task;

public interface Callback<T> {
    void accept(T obj);
}
