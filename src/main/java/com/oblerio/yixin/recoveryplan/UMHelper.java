/*
 * Records page opens only as a debug log line with the page name under the tag "UMHelper".
 */
package com.oblerio.yixin.recoveryplan;

import com.oblerio.yixin.common.utils.Logger;

/**
 * 页面统计：记录页面的打开
 */
public class UMHelper {
    private static final String TAG = "UMHelper";

    public static void onPageStart(String pageName) {
        Logger.logDebug(TAG, "page start: " + pageName);
    }
}
