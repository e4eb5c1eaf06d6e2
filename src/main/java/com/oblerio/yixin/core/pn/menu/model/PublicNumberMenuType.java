/*
 * Enumerates menu action kinds, each constant implementing excute for a Context and Intent, and
 * resolves an int index to a constant. excute is protected, so outside the enum it can be called
 * only from this package.
 */
package com.oblerio.yixin.core.pn.menu.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.BusinessLogic;

import org.json.JSONObject;

public enum PublicNumberMenuType {
    UNKNOWN {
        @Override
        protected void excute(Context context, Intent intent) {
            //ignore
        }
    },
    INVOKE_WEBSITE {
        @Override
        protected void excute(Context context, Intent intent) {
            String webviewURL = intent.getStringExtra("webview_url");

            // Only an intent with a non-empty webview_url extra is started as an activity.
            if (TextUtils.isEmpty(webviewURL)) {
                return;
            } else {
                context.startActivity(intent);
            }
        }
    },
    INVOKE_API {
        @Override
        protected void excute(Context context, Intent intent) {
            int menuId = intent.getIntExtra("menuId", -1);
            String serviceAccountId = intent.getStringExtra(
                    "serviceAccountId");

            // Both a menuId other than the -1 default and a non-empty serviceAccountId are
            // required before the request is sent; its outcome is only logged.
            if (menuId != -1 && !TextUtils.isEmpty(serviceAccountId)) {
                BusinessLogic.fetchByTypeAndKey(menuId, serviceAccountId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        logResult((JSONObject) object);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Logger.logDebug("PublicNumberMenuType", "errCode = "
                                + errCode + ", errMsg = " + errMsg);
                    }

                    private void logResult(JSONObject result) {
                        Logger.logDebug("PublicNumberMenuType", "result = " + result);
                    }
                });
            }
        }
    },
    INVOKE_NATIVE {
        @Override
        protected void excute(Context context, Intent intent) {
        }
    };

    protected abstract void excute(Context context, Intent intent);

    /**
     * Lookup by ordinal: 0 UNKNOWN, 1 INVOKE_WEBSITE, 2 INVOKE_API, 3 INVOKE_NATIVE; anything
     * else, e.g. 4, falls back to UNKNOWN, and inserting a constant shifts later indices.
     */
    public static PublicNumberMenuType getPublicNumberType(int typeIndex) {
        for (PublicNumberMenuType type : PublicNumberMenuType.class.getEnumConstants()) {
            if (type.ordinal() == typeIndex) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
