/* Stand-in for MobTech ShareSDK/MobSDK, which no registry serves: no share client is available here, so sharing reports an error to the listener. */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        }
        return null;
    }
}
