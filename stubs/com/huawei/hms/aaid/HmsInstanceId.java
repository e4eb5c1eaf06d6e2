/* Stand-in for the Huawei HMS push SDK, which needs Huawei Mobile Services: no token is ever issued and no message arrives. */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** Without Huawei Mobile Services there is no token: returns an empty one. */
    public String getToken(String appId, String scope) {
        return "";
    }
}
