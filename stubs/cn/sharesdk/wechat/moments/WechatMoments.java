/* Stand-in for MobTech ShareSDK/MobSDK, which no registry serves: no share client is available here, so sharing reports an error to the listener. */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
