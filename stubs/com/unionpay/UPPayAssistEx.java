/* Stand-in for the UnionPay (Cloud QuickPass) payment plug-in, which no registry serves: the
 * payment app is never present, so startPay reports it missing and nothing is paid. */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    /** Returned when the UnionPay payment app is not installed. */
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
