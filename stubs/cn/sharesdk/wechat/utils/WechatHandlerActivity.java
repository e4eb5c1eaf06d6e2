/* Stand-in for MobTech ShareSDK/MobSDK, which no registry serves: no share client is available here, so sharing reports an error to the listener. */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives what WeChat hands to the app. No WeChat client calls it here, so it closes at once.
 */
public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
