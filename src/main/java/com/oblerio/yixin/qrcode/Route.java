/*
 * Base for QR code and link actions: it holds the payload string given at construction, and
 * subclasses define execute and a getType number.
 */
package com.oblerio.yixin.qrcode;

import android.content.Context;
import android.content.Intent;

public abstract class Route {
    private String payload;

    public Route(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    public abstract void execute(Context context, Intent intent);

    public abstract int getType();
}
