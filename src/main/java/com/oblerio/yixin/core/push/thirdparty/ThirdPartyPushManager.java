package com.oblerio.yixin.core.push.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.RomUtils;
import com.oblerio.yixin.core.request.BindDeviceRequest;
import com.oblerio.yixin.core.request.BindStatusQuery;
import com.oblerio.yixin.core.request.UnbindDeviceRequest;

import org.json.JSONObject;

public class ThirdPartyPushManager {
    private static ThirdPartyPushManager instance;
    /**
     * Static, and set only alongside instance on the first getInstance call, so it reflects the
     * ROM at first use; register and unregister allow it to be null.
     */
    private static ThirdPartyPushAgent agent;

    public static ThirdPartyPushManager getInstance() {
        if (instance == null) {
            instance = new ThirdPartyPushManager();
            agent = PushAgentFactory.create();
        }
        return instance;
    }

    public void uploadToken(Context ctx) {
        String accountId = SessionStore.getAccountPref(ctx);
        // Returns silently unless an account is stored, the session is not due for refresh, a
        // token is saved and the ROM brand is known. A token that arrives before login is
        // therefore uploaded only by a later call.
        if (TextUtils.isEmpty(accountId) || SessionStore.isRefreshDue(ctx)) {
            return;
        }
        String pushToken = AppPreferences.getInstance(ctx).getThirdPartyPushToken();
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        String romBrand = RomUtils.getRomBrand();
        if (TextUtils.isEmpty(romBrand)) {
            return;
        }

        Logger.logDebug("ThirdPartyPushManager", romBrand + "://" + pushToken);
        BindDeviceRequest request = new BindDeviceRequest(ctx, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onResult(int errorCode, String errorMsg, JSONObject data) {
            }
        });
        request.execute(romBrand + "://" + pushToken);
    }

    public void queryPushFlag(Context ctx, ResultCallback<Boolean> callback) {
        String accountId = SessionStore.getAccountPref(ctx);
        // Each failed precondition reports false through onSuccess rather than onFail, so callers
        // see "not bound" either way.
        if (TextUtils.isEmpty(accountId) || SessionStore.isRefreshDue(ctx)) {
            if (callback != null) {
                callback.onSuccess(false);
            }
            return;
        }
        String pushToken = AppPreferences.getInstance(ctx).getThirdPartyPushToken();
        if (TextUtils.isEmpty(pushToken)) {
            if (callback != null) {
                callback.onSuccess(false);
            }
            return;
        }
        String romBrand = RomUtils.getRomBrand();
        if (TextUtils.isEmpty(romBrand)) {
            if (callback != null) {
                callback.onSuccess(false);
            }
            return;
        }
        BindStatusQuery query = new BindStatusQuery(ctx, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onResult(int errorCode, String errorMsg, JSONObject data) {
                if (errorCode == 0 && data != null) {
                    // optInt gives 0 when "flag" is missing, so only an explicit 1 counts:
                    // {"flag":1} gives true, while {"flag":2} or {} gives false.
                    int flag = data.optInt("flag");
                    boolean flagValue = flag == 1;
                    if (callback != null) {
                        callback.onSuccess(flagValue);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(errorCode, errorMsg);
                    }
                }
            }
        });
        query.execute(romBrand + "://" + pushToken);
    }

    public void checkToken(Context ctx, ResultCallback<Boolean> callback) {
        // This method checks no account or brand; with no saved token there is nothing to unbind,
        // so it reports true at once.
        String pushToken = AppPreferences.getInstance(ctx).getThirdPartyPushToken();
        if (TextUtils.isEmpty(pushToken)) {
            if (callback != null) {
                callback.onSuccess(true);
            }
            return;
        }
        UnbindDeviceRequest request = new UnbindDeviceRequest(ctx, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onResult(int errorCode, String errorMsg, JSONObject data) {
                // Success needs errorCode 0 and a non-null body; anything else goes to onFail with
                // the server's code and message.
                if (errorCode == 0 && data != null) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(errorCode, errorMsg);
                    }
                }
            }
        });
        // Sends the bare token, without the brand prefix used when binding.
        request.execute(pushToken);
    }

    public void register(Context ctx) {
        if (agent != null) {
            // Delegates to the agent chosen for this ROM; does nothing on devices that have none.
            agent.register(ctx);
        }
    }

    public void unregister(Context ctx) {
        if (agent != null) {
            agent.unregister(ctx);
        }
    }
}
