/*
 * FragmentActivity base that applies the text-size theme chosen in preferences and offers a
 * press-back-twice exit. handleBackPress first checks two conditions from CommonUtils; if either
 * holds, it shows a bottom toast asking the user not to leave the app. Otherwise it only finishes
 * when the second press comes within 3 seconds of the first.
 */
package com.oblerio.yixin.common.baseactivity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.callback.ActionArrivedListener;
import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;

/**
 * 支持fragmentActivity
 */
public class FragmentActivityBase extends FragmentActivity implements ActionArrivedListener {
    /**
     * Starts at 0, so the first press is always far more than 3000 ms later and shows the hint.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(getYixinThemeId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int type, String data) {

    }

    public void handleBackPress() {
        if (CommonUtils.hasSavedToken(this)) {
            ToastUtils.showBottom(this, "正在进行视频会议，请不要退出应用");
        } else if (CommonUtils.isFirstLaunch(this)) {
            ToastUtils.showBottom(this, "正在进行音视频通话，请不要退出应用");
        } else {
            long currentTime = System.currentTimeMillis();
            // Example: a press at time t shows the hint. Another at t+2000 finishes the activity,
            // but one at t+3500 shows the hint again and restarts the window from t+3500.
            if (currentTime - lastBackPressTime >= 3 * 1000) {
                ToastUtils.showBottom(this, "再按一次返回键关闭程序");
                lastBackPressTime = currentTime;
            } else {
                finish();
            }
        }
    }

    /**
     * Same mapping as ActivityBase.getYixinThemeId: "huge" gives yixin_text_style_huge, and
     * anything unlisted gives the default style.
     */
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
}
