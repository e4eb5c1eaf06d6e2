/*
 * Reads magitor_qr_mac from the JSON payload and passes it in a Bundle under the same key to
 * ActivityUtils.startMagitorCurrentActivity; a parse failure is swallowed.
 */
package com.oblerio.yixin.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblerio.yixin.ActivityUtils;

import org.json.JSONObject;

public class MagitorRoute extends Route {

    public MagitorRoute(String payload) {
        super(payload);
    }

    @Override
    public void execute(Context context, Intent intent) {
        try {
            JSONObject jsonObject = new JSONObject(getPayload());
            Bundle bundle = new Bundle();
            // A missing key gives an empty string, not null.
            bundle.putString("magitor_qr_mac", jsonObject.optString("magitor_qr_mac"));
            ActivityUtils.startMagitorCurrentActivity(context, bundle);
        } catch (Exception e) {
        }
    }

    @Override
    public int getType() {
        return 4;
    }
}
