/*
 * Base class for tab-host screens. In onCreate it applies the app theme and stores the activity in
 * mActivity for subclasses. Action notifications are written to the debug log and not acted on.
 */
package com.oblerio.yixin.common.baseactivity;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;

import com.oblerio.yixin.common.callback.ActionArrivedListener;
import com.oblerio.yixin.common.utils.Logger;

/**
 * 带 TabHost 的基础 activity 类
 */
public class TabActivityBase extends TabActivity implements ActionArrivedListener {
    protected Activity mActivity;
    private static final String TAG = "TabActivityBase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, which Android requires for it to reach the views
        // created afterwards.
        setTheme(ActivityBase.getYixinThemeId(this));
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    @Override
    public void onActionArrived(int type, String data) {
        // Logs the action type and data only. Subclasses override this to react.
        Logger.logDebug(TAG, "type = " + type + ", data = " + data);
    }
}
