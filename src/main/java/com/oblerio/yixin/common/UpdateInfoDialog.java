/*
 * Shows an app update prompt with version and package size, scrollable release notes and a notice
 * when the device is not on Wi-Fi. The constructor only stores the texts, the force flag and the
 * two click listeners; the views are found and filled in onCreate through initViews. The dialog
 * cannot be dismissed with the back key or an outside tap, and it never closes itself on a button
 * click, so the listeners passed in decide what each click does.
 */
package com.oblerio.yixin.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.NetworkUtils;

/**
 * 升级提示框
 */
public class UpdateInfoDialog extends Dialog {

    private String versionName;
    private String apkSize;
    private String content;
    private boolean forceUpdate;
    private TextView newVersionText;
    private TextView contentText;
    /**
     * Shown only while Wi-Fi is not connected, to warn before a download over another network.
     */
    private TextView networkStateText;  //网络状态
    private Button updateButton;
    private Button cancelButton;
    private View.OnClickListener updateListener;
    private View.OnClickListener cancelListener;

    public UpdateInfoDialog(Context context, String versionName, String apkSize, String content, boolean forceUpdate,
                            View.OnClickListener updateListener,
                            View.OnClickListener cancelListener) {
        super(context, R.style.CustomDialog);
        this.versionName = versionName;
        this.apkSize = apkSize;
        this.content = content;
        this.forceUpdate = forceUpdate;
        this.updateListener = updateListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews needs the layout set first, because every findViewById below reads this
        // content view.
        setContentView(R.layout.view_app_updateinfo_dialog);
        initViews();
        // Turns off back-key and outside-touch dismissal, so the dialog closes only through the
        // given listeners or code.
        setCancelable(false);
    }

    private void initViews() {
        newVersionText = (TextView) findViewById(R.id.view_app_updateinfo_newversion);
        contentText = (TextView) findViewById(R.id.view_app_updateinfo_content);
        // Lets long release notes scroll inside the text view instead of being cut off.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        networkStateText = (TextView) findViewById(R.id.view_app_updateinfo_network_state);
        updateButton = (Button) findViewById(R.id.view_app_updateinfo_update_btn);
        cancelButton = (Button) findViewById(R.id.view_app_updateinfo_cancel_btn);
        updateButton.setOnClickListener(updateListener);
        cancelButton.setOnClickListener(cancelListener);
        // A forced update hides cancel, leaving the update button as the only way to respond.
        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
            updateButton.setText("立即升级");
        }
        if (!NetworkUtils.isWifiConnected(getContext())) {
            networkStateText.setVisibility(View.VISIBLE);
        } else {
            networkStateText.setVisibility(View.GONE);
        }
        // The version line appears only when a version name is given; apkSize is added exactly as
        // passed, with no formatting.
        if (!TextUtils.isEmpty(versionName)) {
            String versionText = "版本号：V"+versionName+"  安装包大小："+apkSize;
            newVersionText.setText(versionText);
        }
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }
}
