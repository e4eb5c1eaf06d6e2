/*
 * Single-method callback through which a selected FunctionItemInfo is passed to whoever implements
 * it.
 */
package com.oblerio.yixin.core.chat;

import com.oblerio.yixin.core.model.FunctionItemInfo;

public interface FunctionItemListener {

    void onFunctionItemSelected(FunctionItemInfo functionItem);
}
