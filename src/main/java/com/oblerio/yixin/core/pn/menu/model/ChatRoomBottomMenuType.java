/*
 * Enumerates menu action kinds, each constant implementing excute for a Context and Intent, and
 * maps an int index onto them. UNKNOWN ignores the intent, INVOKE_WEBSITE launches it as an
 * activity, and INVOKE_API sends a request whose result or error is only written to the debug log.
 */
package com.oblerio.yixin.core.pn.menu.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.BusinessLogic;

import org.json.JSONObject;

public enum ChatRoomBottomMenuType {
    UNKNOWN {
        @Override
        public void excute(Context context, Intent intent) {
            //ignore
        }
    },
    INVOKE_WEBSITE {
        @Override
        public void excute(Context context, Intent intent) {
            String webviewURL = intent.getStringExtra("webview_url");

            // The intent is launched only when it carries a non-empty webview_url extra; otherwise
            // nothing happens.
            if (TextUtils.isEmpty(webviewURL)) {
                return;
            } else {
                context.startActivity(intent);
            }
        }
    },
    INVOKE_API {
        @Override
        public void excute(Context context, Intent intent) {
            int menuId = intent.getIntExtra("menuId", -1);
            String serviceAccountId = intent.getStringExtra(
                    "serviceAccountId");

            // -1 is the default returned when the menuId extra is absent, so the request goes out
            // only with both a menuId and a non-empty serviceAccountId.
            if (menuId != -1 && !TextUtils.isEmpty(serviceAccountId)) {
                BusinessLogic.fetchByTypeAndKey(menuId, serviceAccountId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        // The success payload is treated as a JSONObject and only written to the
                        // debug log.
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
        public void excute(Context context, Intent intent) {
        }
    },
    INVOKE_CONFIRM {
        @Override
        public void excute(Context context, Intent intent) {
        }
    },
    INVOKE_HTTP {
        @Override
        public void excute(Context context, Intent intent) {
        }
    };

    public abstract void excute(Context context, Intent intent);

    /**
     * Matching is by ordinal, so the index follows declaration order: 0 is UNKNOWN, 1
     * INVOKE_WEBSITE, up to 5 for INVOKE_HTTP; any other value, such as -1 or 6, yields UNKNOWN,
     * and reordering constants changes the mapping.
     */
    public static ChatRoomBottomMenuType getChatRoomBottomMenuType(int typeIndex) {
        for (ChatRoomBottomMenuType type : ChatRoomBottomMenuType.class.getEnumConstants()) {
            if (type.ordinal() == typeIndex) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
