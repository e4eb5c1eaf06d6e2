/*
 * Configures the one-tap login page. configure first removes the helper's earlier XML and view
 * registrations, then registers a custom full-screen layout whose back and switch buttons both
 * close the page. Finally it sets the UI config, which covers the privacy links, slogan, number
 * field, login button, animations and screen orientation.
 */
package com.oblerio.yixin.login.auth;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.oblerio.yixin.R;

/**
 * 配置授权页UI
 *
 */
public class DefaultAuthPage extends AuthPage {

    public DefaultAuthPage(Activity activity, PhoneNumberAuthHelper phoneNumberAuthHelper) {
        super(activity, phoneNumberAuthHelper);
    }

    /**
     * Orientation is sensor portrait, except on API level 26, where SCREEN_ORIENTATION_BEHIND is
     * used instead. The Y offsets use different anchors: the privacy text sits 365 from the bottom
     * and the slogan 180 below the hidden navigation bar, while the number field at 140 and the
     * login button at 235 use their own references. The privacy checkbox is shown but starts
     * unchecked, and the animation and background resources are passed by name rather than by id.
     */
    @Override
    public void configure() {
        // Both earlier registrations are removed before the new layout is added, so the helper
        // holds only this page's configuration.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();

        //xml配置
        int screenOrientation = Build.VERSION.SDK_INT == 26 ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        //自定义UI
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_ali_auth_full_port, new AbstractPnsViewDelegate() {
            @Override
            public void onViewCreated(View view) {
                // The ids are looked up in the custom layout. The back and switch buttons both
                // only call quitLoginPage.
                findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        authHelper.quitLoginPage();
                    }
                });
                findViewById(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //关闭授权页
                        authHelper.quitLoginPage();
                    }
                });
            }
        })
        .build());
        //UI配置
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《云杉用户协议、用户授权协议》", "https://m.yunshan.example/user_policy.html")//隐私条款
                .setAppPrivacyTwo("《云杉隐私声明》", "https://m.yunshan.example/privacy_policy.html")
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#00C7D9"))//隐私条款文字颜色，这里改了隐私条款协议和基准文字颜色
                .setPrivacyBefore("同意") //隐私条款基准文字
                .setPrivacyOffsetY(365)//隐私条款相对于底部的偏移
                .setNavHidden(true) //设置隐藏导航栏
                .setLogoHidden(true) //设置LOGO隐藏
                .setSloganHidden(false) //设置显示slogan
                .setSloganOffsetY(180)//slogan位置偏移是相对于导航栏底部的偏移
                .setSloganTextSize(15)
                .setSwitchAccHidden(true)//设置隐藏切换账号
                .setPrivacyState(false)//设置隐私条款CheckBox默认状态
                .setCheckboxHidden(false) //设置隐私条款CheckBox是否隐藏
                .setLightColor(true)
                .setStatusBarHidden(false)//设置状态栏是否隐藏
                .setWebNavTextSize(13)//设置协议页面WebView导航栏字体大小
                .setWebNavColor(activity.getResources().getColor(R.color.common_yuge_blue))//协议页面导航栏颜色
                .setNumberSize(30)
                .setNumberColor(activity.getResources().getColor(R.color.common_black))
                .setNumFieldOffsetY(140)
                .setAuthPageActIn("menu_popup_enter", "menu_popup_exit")//进场动画
                .setAuthPageActOut("menu_popup_enter", "menu_popup_exit")//出场动画
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgPath("ic_launcher") //内置资源命名
                .setLogBtnText("本机号码一键登录") //登录按钮文字
                .setLogBtnTextSize(18) //登录按钮文字大小
                .setLogBtnTextColor(activity.getResources().getColor(com.oblerio.yixin.login.R.color.common_white))
                .setLogBtnMarginLeftAndRight(activity.getResources().getDimensionPixelSize(com.oblerio.yixin.login.R.dimen.common_size_10)) //登录按钮左右边距
                .setLogBtnOffsetY(235)//登录按钮相对于XML布局的底部
                .setLogBtnBackgroundPath("bg_round_corner_btn_blue2") //登录按钮背景图片
                .setScreenOrientation(screenOrientation)
                .create());
    }
}
