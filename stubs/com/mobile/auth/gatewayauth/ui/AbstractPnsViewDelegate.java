/*
 * Stand-in for the one-tap gateway sign-in SDK: the app's hook on the views of its custom layout.
 * The stand-in never inflates that layout, so there is no view to find.
 */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return null;
    }
}
