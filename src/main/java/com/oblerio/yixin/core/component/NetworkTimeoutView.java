/*
 * Drives a timeout layout that already exists in the activity's view hierarchy. The constructor
 * looks up its views by id. updateNetworkState swaps the message image and link text depending on
 * whether any network is connected and on the requested orientation. Callers attach their own
 * click handlers to the refresh and link buttons and show or hide the layout, and
 * showOpenNetworkPopup toggles a single OpenNetworkPopup that is created on first use.
 */
package com.oblerio.yixin.core.component;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.core.R;

/**
 * @类说明: 网络超时界面，主要应用页面，webview的刷新操作
 */
public class NetworkTimeoutView implements View.OnClickListener {
    private Activity activity;

    private View timeoutLayout;

    private TextView refreshButton;

    private TextView connectButton;

    private ImageView resultImage;

    private ImageView resultTextImage;

    private OpenNetworkPopup popup;

    private boolean isNetworkSlow;

    public NetworkTimeoutView(Activity activity) {
        this.activity = activity;
        // These views must already be in the activity's content, because they are found with
        // activity.findViewById.
        timeoutLayout = findView(R.id.view_network_timeout_layout);
        initViews();
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    /**
     * @方法说明: 初始化view标签的内容，并对重新链接的画面进行样式刷新的处理
     */
    private void initViews() {
        refreshButton = (TextView) findView(R.id.view_network_timeout_refresh_btn);
        connectButton = (TextView) findView(R.id.view_network_timeout_connect);
        resultImage = (ImageView) findView(R.id.view_network_timeout_result_image);
        resultTextImage = (ImageView) findView(R.id.view_network_timeout_result_txt);
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing is
        // turned on again afterwards.
        connectButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        connectButton.getPaint().setAntiAlias(true);
        // This class stays the listener until setCheckPhoneNetworkOnClickListener replaces it.
        connectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    public void updateNetworkState() {
        if (!NetworkUtils.isAnyNetworkConnected(activity)) {
            // Only an exact SCREEN_ORIENTATION_LANDSCAPE request picks the landscape images; every
            // other requested value, unspecified included, uses the portrait images.
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setResultTextBackground(R.drawable.ic_common_default_no_web_view_txt_land);
            } else {
                setResultTextBackground(R.drawable.ic_common_default_no_web_view_txt);
            }
            connectButton.setText("点击开启网络连接");
            setNetworkSlow(false);
        } else {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setResultTextBackground(R.drawable.ic_common_default_web_view_network_slow_txt_land);
            } else {
                setResultTextBackground(R.drawable.ic_common_default_web_view_network_slow_txt);
            }
            connectButton.setText("解决方法");
            setNetworkSlow(true);
        }
    }

    public void setLayoutVisibility(int visibility) {
        // Any value other than VISIBLE, including INVISIBLE, becomes GONE.
        if (visibility == View.VISIBLE) {
            timeoutLayout.setVisibility(View.VISIBLE);
        } else {
            timeoutLayout.setVisibility(View.GONE);
        }
    }

    public void setRefreshBtnOnClickListener(View.OnClickListener clickListener) {
        refreshButton.setOnClickListener(clickListener);
    }

    public void setCheckPhoneNetworkOnClickListener(View.OnClickListener clickListener) {
        connectButton.setOnClickListener(clickListener);
    }

    public void setResultTextBackground(int resId) {
        resultTextImage.setBackgroundResource(resId);
    }

    public void showOpenNetworkPopup() {
        // A second call while the popup is showing dismisses it, so repeated calls toggle it.
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
                return;
            }
        } else {
            popup = new OpenNetworkPopup(activity);
            // Focusable is set to true here, overriding the false set in the popup's constructor.
            popup.setFocusable(true);
        }

        View parentView = activity.getWindow().getDecorView();
        popup.setAnimationStyle(R.style.PopupAnimation);
        popup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    public void setNetworkSlow(boolean networkSlow) {
        isNetworkSlow = networkSlow;
    }

}
