/*
 * Fetches an HMS push token on a background thread, then saves and uploads it the same way
 * HuaweiHmsMessageService.onNewToken does. unregister does nothing.
 */
package com.oblerio.yixin.core.push.thirdparty.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushAgent;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushManager;

/**
 * HMS推送
 */
public class HuaweiPushAgent implements ThirdPartyPushAgent {

    @Override
    public void register(final Context context) {
        fetchToken(context);
    }

    public void fetchToken(final Context context) {
        // getToken blocks, so it runs off the caller's thread; nothing joins or cancels this
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = "YOUR_HUAWEI_APP_ID";
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    // A null or empty token is neither saved nor uploaded, so it leaves the stored
                    // token as it was.
                    if (!TextUtils.isEmpty(token)) {
                        Logger.logDebug("HuaweiPushAgent", "push token = " + token);
                        AppPreferences.getInstance(context).setThirdPartyPushToken(token);
                        ThirdPartyPushManager.getInstance().uploadToken(context);
                    }
                } catch (Exception e) {
                    // A failure is only logged, so register ends with no new token and no retry;
                    // getMessage may be null.
                    Logger.logError("HuaweiPushAgent", e.getMessage());
                }
            }
        }.start();
    }

    @Override
    public void unregister(Context ctx) {

    }
}
