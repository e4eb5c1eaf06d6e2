/*
 * A ThirdPartyPushAgent that does no vendor work: register logs one debug line and obtains no
 * token.
 */
package com.oblerio.yixin.core.push.thirdparty.vivo;

import android.content.Context;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushAgent;

/**
 * vivo推送：本应用未集成vivo的推送 SDK，不申请厂商 token，消息只走自有的 MQTT 推送
 */
public class VivoPushPlatform implements ThirdPartyPushAgent {

    @Override
    public void register(Context ctx) {
        Logger.logDebug("VivoPushPlatform", "vendor push is not available, MQTT push is used");
    }

    /**
     * Empty because register leaves no registration behind to remove.
     */
    @Override
    public void unregister(Context ctx) {
    }
}
