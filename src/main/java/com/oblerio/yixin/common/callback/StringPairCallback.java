/*
 * Callback receiving two strings together through a single method.
 */
package com.oblerio.yixin.common.callback;

public interface StringPairCallback {

    void onPairReceived(String s1, String s2);

}
