/*
 * Fallback route that ignores its payload and shows a fixed toast message when executed; its type
 * is -1.
 */
package com.oblerio.yixin.qrcode;

import android.content.Context;
import android.content.Intent;

import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.YixinApplication;

public class UnknownRoute extends Route {

    public UnknownRoute(String payload) {
        super(payload);
    }

    @Override
    public void execute(Context context, Intent intent) {
        // The toast uses the application instance, not the passed context.
        ToastUtils.showBottom(YixinApplication.instance, "\u65e0\u6cd5\u89e3\u6790\u7684\u7c7b\u578b");
    }

    @Override
    public int getType() {
        return -1;
    }

}
