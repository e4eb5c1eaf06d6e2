/*
 * Handles WeChat callbacks through the ShareSDK handler activity. A plain message request just
 * opens the app, while a shown app-extend message passes its extInfo string to
 * JsonIntentDispatcher.
 */
package com.oblerio.yixin.wxapi;

import android.content.Intent;
import android.text.TextUtils;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.oblerio.yixin.JsonIntentDispatcher;
import com.oblerio.yixin.common.utils.Logger;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {

        // Takes the launch intent of this app's own package, so a request from WeChat simply opens
        // the app's entry screen.
        Intent iintent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iintent);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {

        // Only app-extend messages with non-empty extInfo are acted on, and any other message is
        // ignored.
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {

            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;

            if (obj != null && !TextUtils.isEmpty(obj.extInfo)) {
                Logger.logDebug("WXEntryActivity", "onShowMessageFromWXReq," + obj.extInfo);

                JsonIntentDispatcher dispatcher = new JsonIntentDispatcher();
                dispatcher.dispatch(this, obj.extInfo);
            }
        }
    }

}
