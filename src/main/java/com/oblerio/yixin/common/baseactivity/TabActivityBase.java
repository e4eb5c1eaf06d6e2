package com.oblerio.yixin.common.baseactivity;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.callback.ActionArrivedListener;
import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.common.utils.Logger;

/**
 * 带 TabHost 的基础 activity 类
 */
public class TabActivityBase extends TabActivity implements ActionArrivedListener {
    protected Activity mActivity;
    private static final String TAG = "TabActivityBase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getYixinThemeId());
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    private int getYixinThemeId() {
        String styleString = CommonPreferences.getInstance(this).getTextStyle();
        if (styleString.equals("middle")) {
            return R.style.yixin_text_style_middle;
        } else if (styleString.equals("large")) {
            return R.style.yixin_text_style_large;
        } else if (styleString.equals("morelarge")) {
            return R.style.yixin_text_style_more_large;
        } else if (styleString.equals("huge")) {
            return R.style.yixin_text_style_huge;
        } else {
            return R.style.yixin_text_style_default;
        }
    }

    @Override
    public void onActionArrived(int type, String data) {
        Logger.logDebug(TAG, "type = " + type + ", data = " + data);
    }
}
