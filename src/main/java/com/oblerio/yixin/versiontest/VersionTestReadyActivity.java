/*
 * Runs the eye-test instruction screen, one eye at a time. The left button starts
 * VersionTestActivity for a result with "witchEye" 0. A successful return switches the screen to
 * the right-eye picture and button, and that button starts the same test with "witchEye" 1. Both
 * launches share REQUEST_CODE, so onActivityResult handles them the same way.
 */
package com.oblerio.yixin.versiontest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;

public class VersionTestReadyActivity extends ActivityBase {
    private ImageView eyeImage = null;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Used for both eye launches, and matched in onActivityResult.
     */
    public static int REQUEST_CODE=100;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versiontest_ready);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(VersionTestReadyActivity.this);
        titleBar.setTitle("测试教学");
        titleBar.alignTitleLeft();
    }

    private void initViews() {
        eyeImage = findViewById(R.id.iv_test_which_eye);
        leftButton = findViewById(R.id.btn_go_on_left);
        rightButton = findViewById(R.id.btn_go_on_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mActivity,VersionTestActivity.class);
                // 0 marks the left eye for the test screen; the right button sends 1 under the
                // same key.
                it.putExtra("witchEye",0);
                startActivityForResult(it,REQUEST_CODE);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mActivity,VersionTestActivity.class);
                it.putExtra("witchEye",1);
                startActivityForResult(it,REQUEST_CODE);
            }
        });
    }

    /**
     * Hides the left button, so the left-eye test cannot be started again from this screen.
     */
    private void showRightEyeTest() {
        eyeImage.setImageResource(R.drawable.version_test_right_eye);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK advances the screen; a cancelled test leaves it unchanged. A successful
        // right-eye run applies the same right-eye state again.
        if(requestCode==REQUEST_CODE&&resultCode== Activity.RESULT_OK){
            showRightEyeTest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int actionid, String param) {
        super.onActionArrived(actionid, param);
    }
}
