/*
 * An instruction screen for the vision test with a title bar and a next-step button. The button
 * opens VersionTestReadyActivity and leaves this screen on the back stack, so pressing back
 * returns here.
 */
package com.oblerio.yixin.versiontest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;

public class VersionTestHelpActivity extends ActivityBase{
    private TextView    tv_next = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versiontest_help);
        setTitleBar();
        initView() ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void setTitleBar(){
        TitleBar titleBar = new TitleBar(VersionTestHelpActivity.this) ;
        titleBar.setTitle("视力测试") ;
        titleBar.alignTitleLeft();
    }
    /**
     * Adds nothing to the base class handling of arrived actions.
     */
    @Override
    public void onActionArrived(int requestId, String response) {
        super.onActionArrived(requestId, response);
    }

    private void initView() {
        tv_next = (TextView) findViewById(R.id.tv_next_step);
        // The next screen is started without finishing this one, so the user can come back to the
        // instructions.
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, VersionTestReadyActivity.class);
                startActivity(intent);
            }
        });
    }

}
