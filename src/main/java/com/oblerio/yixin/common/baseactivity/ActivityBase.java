/*
 * Base activity that applies a text-size theme and keeps a reference to itself in mActivity. The
 * theme is set before super.onCreate so that it is in effect when the framework creates the window
 * and views; subclasses then inflate their layouts under it. onActionArrived only logs what it
 * receives.
 */
package com.oblerio.yixin.common.baseactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.callback.ActionArrivedListener;
import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.common.utils.Logger;

/**
 * 基础activity类
 */
public class ActivityBase extends Activity implements ActionArrivedListener {
    protected Activity mActivity;
    /**
     * logtag
     */
    private static final String TAG = "ActivityBase";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getYixinThemeId(this));
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    /**
     * Maps the stored text-style string to a style resource: "large" gives yixin_text_style_large,
     * and any unlisted value gives the default style. Package-private and static, so other classes
     * in this package can reuse it.
     */
    static int getYixinThemeId(Context context) {
        String styleString = CommonPreferences.getInstance(context).getTextStyle();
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActionArrived(int type, String data) {
        Logger.logDebug(TAG, "type = "+type+", data = "+data);
    }
}
