/*
 * Shows a fixed help screen built from a layout, with a left-aligned title bar set up in onCreate.
 */
package com.oblerio.yixin.common;

import android.os.Bundle;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;

public class NetWorkSlowSolutionActivity extends SlideAnimActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_slow_solution);
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("解决方法");
        titleBar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Passes arrived actions straight to the base activity without handling any itself.
     */
    @Override
    public void onActionArrived(int actionId, String message) {
        super.onActionArrived(actionId, message);
    }
}
