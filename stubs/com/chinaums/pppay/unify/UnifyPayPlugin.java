/* Stand-in for the China UMS unified payment plug-in, which no registry serves: it reaches no payment app, so no payment is made (unpaid). */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

public class UnifyPayPlugin {

    private static UnifyPayPlugin instance;

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.d("UnifyPayPlugin", "no payment app for channel " + request.payChannel + ": not paid");
    }
}
