/*
 * Base for configuring the phone-number one-tap auth page. A static factory picks the concrete
 * page by type, and each subclass applies its UI through the shared helper in configure.
 */
package com.oblerio.yixin.login.auth;

import android.app.Activity;
import android.content.Context;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

public abstract class AuthPage {

    public PhoneNumberAuthHelper authHelper;
    public Activity activity;
    public Context appContext;

    /**
     * 返回对应类型的授权页，不支持的类型返回 null
     */
    public static AuthPage create(int newPageType, Activity activity, PhoneNumberAuthHelper phoneNumberAuthHelper) {
        // Only type 6 is supported; any other value returns null, so callers must check the result
        // before calling configure.
        switch(newPageType){
            case 6:
                return new DefaultAuthPage(activity, phoneNumberAuthHelper);

            default:
                return null;
        }
    }

    /**
     * The application context is taken from activity here, so activity must not be null.
     */
    public AuthPage(Activity activity, PhoneNumberAuthHelper phoneNumberAuthHelper){
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.authHelper = phoneNumberAuthHelper;
    }

    /**
     * 配置授权页面
     */
    public abstract void configure();
}
