/*
 * Shows a fixed waiting message after an application has been submitted and leaves only one way
 * out. That way is the button, which sends a local broadcast and closes the screen. The title
 * bar's left layout is hidden and the hardware back key does nothing.
 */
package com.oblerio.yixin.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;

public class BecomeDocWaitAuthenticationActivity extends ActivityBase {
    private TextView tipsText;
    private TextView backToProfileButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waitauthentication);
        initTitleBar();

        tipsText = (TextView) findViewById(R.id.tv_tips);
        backToProfileButton = (TextView) findViewById(R.id.tv_goto_yuge);
        tipsText.setText("您的申请已经提交，认证通过前，您将继续以“普通用户”身份进行使用，认证结果请留意小秘书通知和短信。");
        backToProfileButton.setText("回到个人中心");
        backToProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.oblerio.yixin.apply_hospital_memb_success");
                // Sent through LocalBroadcastManager, so only receivers registered with it in this
                // app process get the action, before this screen finishes.
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //什么也不做，屏蔽物理返回键的功能
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("等待认证");
        titleBar.alignTitleLeft();
        // Hiding the left layout removes the title bar's way back, matching the disabled back key.
        titleBar.setLeftLayoutVisibility(View.GONE);
        titleBar.setRightTextEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int messageType, String action) {
        super.onActionArrived(messageType, action);
    }
}
