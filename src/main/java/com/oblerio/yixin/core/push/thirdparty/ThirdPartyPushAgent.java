/*
 * Defines the contract for a vendor push SDK wrapper, which ThirdPartyPushManager drives through
 * register and unregister.
 */
package com.oblerio.yixin.core.push.thirdparty;

import android.content.Context;

public interface ThirdPartyPushAgent {
    void register(Context ctx);

    void unregister(Context ctx);
}
