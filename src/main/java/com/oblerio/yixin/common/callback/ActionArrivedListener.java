/*
 * Callback interface receiving an integer action code with an accompanying string payload.
 */
package com.oblerio.yixin.common.callback;

/**
 * @Description: 行为事件回调
 */
public interface ActionArrivedListener {

    void onActionArrived(int action, String data);

}
