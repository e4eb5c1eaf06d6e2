/*
 * Receives a parsed page as a list of text pieces, or a failure message.
 */
package com.oblerio.yixin.module.baidutts;

import java.util.List;

public interface OnWebContentListener {
    void onWebContentParsedSuccess(List<String> data);

    void onWebContentParsedFail(String info);
}
