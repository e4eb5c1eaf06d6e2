/*
 * Maps an integer menu action code to a behaviour that reads the "data" string extra from an
 * Intent and acts on it. getMenuType matches the code against each constant's ordinal, so the
 * declaration order is the wire format: 0 is UNKNOWN, 2 is APP_ALERT, 5 is REFLECT, and any other
 * value such as -1 or 6 falls back to UNKNOWN. UNKNOWN does nothing and NO_DEAL only shows a
 * toast. The other actions skip an empty or absent "data". FORWARD_SESSION and REFLECT cast the
 * context to Activity, so callers must pass an Activity for them.
 */
package com.oblerio.yixin.chat.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.JsonIntentDispatcher;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.ToastUtils;

public enum AjaxMenuActionType {
    UNKNOWN {
        @Override
        public void excute(Context context, Intent intent) {

        }
    }, NO_DEAL {
        @Override
        public void excute(Context context, Intent intent) {
            ToastUtils.showBottom(context, "操作成功");

        }
    }, APP_ALERT {
        @Override
        public void excute(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(data)) {
                CustomAlertDialog.showMessageDialog(context, "提示", data, null);
            }
        }
    }, FORWARD_SESSION {
        @Override
        public void excute(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(data)) {
                ActivityUtils.startChatWindowActivity((Activity) context, data);
            }
        }
    }, FORWAR_HTML {
        @Override
        public void excute(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(data)) {
                ActivityUtils.startCustomWebView(context, "", data);
            }
        }
    }, REFLECT {
        @Override
        public void excute(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(data)) {
                JsonIntentDispatcher jsonIntentDispatcher = new JsonIntentDispatcher();
                jsonIntentDispatcher.dispatch((Activity) context, data);
            }
        }
    };

    public static AjaxMenuActionType getMenuType(int type) {
        // Reordering or inserting constants shifts every ordinal after it and changes which action
        // an existing code selects.
        AjaxMenuActionType[] values = AjaxMenuActionType.class.getEnumConstants();
        for (AjaxMenuActionType value : values) {
            if (value.ordinal() == type) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public abstract void excute(Context context, Intent intent);
}
