/*
 * Handles HMS service callbacks. A new token is saved and then uploaded through
 * ThirdPartyPushManager, and each incoming message is logged and shown as a bottom toast.
 */
package com.oblerio.yixin.core.push.thirdparty.huawei;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushManager;

/**
 * HMS服务器推送时转发
 */
public class HuaweiHmsMessageService extends HmsMessageService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.logDebug("HuaweiHmsMessageService", "token = " + token);
        // The token must be saved first, because uploadToken reads it back from AppPreferences
        // instead of taking it as an argument.
        AppPreferences.getInstance(this).setThirdPartyPushToken(token);
        ThirdPartyPushManager.getInstance().uploadToken(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger.logDebug("HuaweiHmsMessageService", message.toString());
        // getData returns the payload as a string; an empty payload skips this branch.
        if (message.getData().length() > 0) {
            ToastUtils.showBottom(this, message.getData());
            Logger.logDebug("HuaweiHmsMessageService", "Message data payload1: " + message.getData());
        }
        // When a notification part is present, this shows the data string as a toast and logs the
        // notification body.
        if (message.getNotification() != null) {
            ToastUtils.showBottom(this, message.getData());
            Logger.logDebug("HuaweiHmsMessageService", "Message Notification Body1: " + message.getNotification().getBody());
        }
    }
}
