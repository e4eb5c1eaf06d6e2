/* Stand-in for MobTech ShareSDK/MobSDK, which no registry serves: no share client is available here, so sharing reports an error to the listener. */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
