/*
 * Implements ThirdPartyPushAgent without any vendor call: register only writes a debug log line,
 * so choosing this platform obtains no token.
 */
package com.oblerio.yixin.core.push.thirdparty.meizu;

import android.content.Context;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushAgent;

/**
 * 魅族推送：本应用未集成魅族的推送 SDK，不申请厂商 token，消息只走自有的 MQTT 推送
 */
public class MeizuPushPlatform implements ThirdPartyPushAgent {

    @Override
    public void register(Context ctx) {
        Logger.logDebug("MeizuPushPlatform", "vendor push is not available, MQTT push is used");
    }

    /**
     * Nothing to undo, because register acquires nothing.
     */
    @Override
    public void unregister(Context ctx) {
    }
}
