/*
 * Callback interface whose single method receives an ECGBlock.
 */
package com.oblerio.yixin.iot.magitor.callback;

import com.oblerio.yixin.iot.magitor.bean.ECGBlock;

public interface BlockListener {
    void onBlock(ECGBlock ecgBlock);
}
