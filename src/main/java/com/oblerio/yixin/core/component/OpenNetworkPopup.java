/*
 * Full-screen popup over a translucent dark background that offers to turn on Wi-Fi or mobile data
 * through NetworkUtils. Each action button closes the popup before acting, and the cancel button
 * only closes it.
 */
package com.oblerio.yixin.core.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;

/**
 * @类说明: 打开网络连接的弹窗，可开启wifi或移动网络
 */
public class OpenNetworkPopup extends PopupWindow implements View.OnClickListener {

    private Activity activity;

    private View contentView;

    private View wifiButton;

    private View mobileButton;

    private View cancelButton;

    public OpenNetworkPopup(Activity context) {
        super(context);
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root element's layout size attributes are not applied;
        // width and height are set explicitly below instead.
        contentView = inflater.inflate(R.layout.view_open_phone_network_popupwindow, null);

        wifiButton = contentView.findViewById(R.id.view_open_wifi);
        wifiButton.setOnClickListener(this);
        mobileButton = contentView.findViewById(R.id.view_open_mobile_network);
        mobileButton.setOnClickListener(this);
        cancelButton = contentView.findViewById(R.id.view_menu_cancel);
        cancelButton.setOnClickListener(this);

        // 设置PopupWindow的View
        setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体不获取焦点
        setFocusable(false);
        setAnimationStyle(R.style.CustomWebViewBottomMenuPopupAnimation);
        // ARGB colour: semi-transparent black drawn behind the content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置PopupWindow弹出窗体的背景
        setOutsideTouchable(true);
        setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_menu_cancel) {
            dismiss();
        } else {
            // Every id other than cancel dismisses first, so an unrecognised id just closes the
            // popup.
            dismiss();
            if (id == R.id.view_open_wifi) {
                NetworkUtils.enableWifi(activity);
                // Only the Wi-Fi path shows a toast asking the user to reload later.
                ToastUtils.showBottom(activity, "正在开启网络连接，稍后请点击重新加载");
            } else if (id == R.id.view_open_mobile_network) {
                NetworkUtils.enableMobileData(activity);
            }
        }
    }

}
