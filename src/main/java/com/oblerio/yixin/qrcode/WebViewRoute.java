/*
 * Opens CustomWebViewActivity with the payload as the webview_url extra, without reading the
 * incoming intent; its type is 0.
 */
package com.oblerio.yixin.qrcode;

import android.content.Context;
import android.content.Intent;

import com.oblerio.yixin.common.CustomWebViewActivity;

public class WebViewRoute extends Route {

    public WebViewRoute(String payload) {
        super(payload);
    }

    @Override
    public void execute(Context context, Intent sourceIntent) {
        Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("webview_url", getPayload());
        context.startActivity(intent);
    }

    @Override
    public int getType() {
        return 0;
    }
}
