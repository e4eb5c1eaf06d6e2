/*
 * Registers with the HeyTap push SDK. When registration succeeds, it saves the returned
 * registration ID as the push token and triggers the upload through ThirdPartyPushManager. Only
 * onRegister acts; the other SDK callbacks and unregister do nothing.
 */
package com.oblerio.yixin.core.push.thirdparty.oppo;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushAgent;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushManager;

/**
 * OPPO推送
 */
public class OppoPushAgent implements ThirdPartyPushAgent {

    private String appId = "YOUR_OPPO_APP_ID";
    /**
     * appKey and appSecret are the credentials passed to HeytapPushManager.register below.
     */
    private String appKey = "YOUR_OPPO_APP_KEY";
    private String appSecret = "YOUR_OPPO_APP_SECRET";


    @Override
    public void register(final Context context) {
        //初始化推送SDK
        HeytapPushManager.init(context.getApplicationContext(), true);

        //支持Push才能进行接下来的操作
        if (HeytapPushManager.isSupportPush(context.getApplicationContext())) {
            // Registration runs only after init and only when isSupportPush returns true; on a
            // device without support, no token is stored.
            HeytapPushManager.register(context, appKey, appSecret, new ICallBackResultService() {
                @Override
                public void onRegister(int i, String s, String s1, String s2) {
                    Logger.logDebug("OppoPushAgent", "responseCode = " + i + ", registerID = " + s);
                    if (i == 0) {
                        // The ID is saved before uploadToken because that method reads the token
                        // back from AppPreferences.
                        AppPreferences.getInstance(context).setThirdPartyPushToken(s);
                        ThirdPartyPushManager.getInstance().uploadToken(context);
                    }
                }

                @Override
                public void onUnRegister(int i, String s, String s1) {

                }

                @Override
                public void onSetPushTime(int i, String s) {

                }

                @Override
                public void onGetPushStatus(int i, int i1) {

                }

                @Override
                public void onGetNotificationStatus(int i, int i1) {

                }

                @Override
                public void onError(int i, String s, String s1, String s2) {

                }
            });
        }
    }

    @Override
    public void unregister(Context ctx) {

    }
}
