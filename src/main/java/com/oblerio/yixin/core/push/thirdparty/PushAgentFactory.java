/*
 * Picks the vendor push agent for the device ROM by checking ROM types in a fixed order, so the
 * first match wins. create returns null when no check matches. It also returns null when a check
 * or constructor throws, because the exception is swallowed.
 */
package com.oblerio.yixin.core.push.thirdparty;

import com.oblerio.yixin.common.utils.RomUtils;
import com.oblerio.yixin.core.push.thirdparty.huawei.HuaweiPushAgent;
import com.oblerio.yixin.core.push.thirdparty.meizu.MeizuPushPlatform;
import com.oblerio.yixin.core.push.thirdparty.oppo.OppoPushAgent;
import com.oblerio.yixin.core.push.thirdparty.vivo.VivoPushPlatform;
import com.oblerio.yixin.core.push.thirdparty.xiaomi.XiaomiPushPlatform;

public class PushAgentFactory {
    public static <T extends ThirdPartyPushAgent> T create() {
        ThirdPartyPushAgent agent = null;
        try {
            if (RomUtils.isMiui()) {
                agent = new XiaomiPushPlatform();
            } else if (RomUtils.isEmui()) {
                agent = new HuaweiPushAgent();
            } else if (RomUtils.isOppo()) {
                agent = new OppoPushAgent();
            } else if (RomUtils.isFlyme()) {
                agent = new MeizuPushPlatform();
            } else if (RomUtils.isVivo()) {
                agent = new VivoPushPlatform();
            }
        } catch (Exception e) {
        }
        // This cast is unchecked: the type the caller assigns the result to fixes T, so a mismatch
        // fails with ClassCastException at the call site.
        return (T) agent;
    }
}
