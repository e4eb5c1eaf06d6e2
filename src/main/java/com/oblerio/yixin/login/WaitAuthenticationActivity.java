/*
 * Screen shown while an account waits for authentication. Its title bar hides the left area, and
 * back presses are ignored, so the button is the only way forward. The button opens HomeActivity,
 * finishes this screen, broadcasts finish and then starts push through PushManager2 and the
 * third-party push manager.
 */
package com.oblerio.yixin.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushManager;

// 认证页面
public class WaitAuthenticationActivity extends ActivityBase {
    private TextView gotoYugeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waitauthentication);
        initTitleBar();
        gotoYugeButton = (TextView) findViewById(R.id.tv_goto_yuge);
        gotoYugeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToHome();
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("等待认证");
        titleBar.alignTitleLeft();
        titleBar.setLeftLayoutVisibility(View.GONE);
        titleBar.setRightTextEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String realMessage) {
        super.onActionArrived(action, realMessage);
    }

    private void goToHome() {
        Intent intent = new Intent(mActivity, HomeActivity.class);
        startActivity(intent);
        finish();

        // The finish broadcast and push setup run after HomeActivity has been started and finish()
        // has been called, still using this activity as the context.
        FinishActivityHelper.sendFinishBroadcast(mActivity);
        PushManager2.init(mActivity);
        ThirdPartyPushManager pushManager = ThirdPartyPushManager.getInstance();
        pushManager.register(mActivity);
    }

    @Override
    public void onBackPressed() {
        // hide back功能
    }
}
