/*
 * Adds slide transitions chosen by the intent extra "activity_slide_animation_style" (1 = on open
 * only, 2 = on exit only, 3 = both, absent or any other value = none). The transition is
 * overridden right after startActivity, startActivityForResult or finish, which is where
 * overridePendingTransition takes effect. It also offers the same guarded double-press exit as
 * FragmentActivityBase, and a full-screen setup.
 */
package com.oblerio.yixin.common.baseactivity;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;

/**
 * 带滑动效果的activity
 */
public class SlideAnimActivity extends ActivityBase {
    /**
     * Time of the last back press that showed the hint; 0 until then.
     */
    private long mExitTimestamp;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The check reads this activity's own launch intent, not the intent being started, so the
        // animation style depends on how this activity was opened.
        if (isOpenAnimation() || isOpenAndExitAnimation()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (isOpenAnimation() || isOpenAndExitAnimation()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the mirror-image slides of the opening transition, so values 2 and 3 animate the
        // way back.
        if (isExitAnimation() || isOpenAndExitAnimation()) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * 判断是否带退出动画
     */
    public boolean isExitAnimation() {
        int intExtra = getIntent().getIntExtra("activity_slide_animation_style", 0);
        return intExtra == 2;
    }

    /**
     * 判断是否带开启动画
     */
    public boolean isOpenAnimation() {
        int intExtra = getIntent().getIntExtra("activity_slide_animation_style", 0);
        return intExtra == 1;
    }

    /**
     * 判断是否是带开启和退出动画的
     */
    public boolean isOpenAndExitAnimation() {
        int intExtra = getIntent().getIntExtra("activity_slide_animation_style", 0);
        return intExtra == 3;
    }

    /**
     * Relies on mActivity, which ActivityBase.onCreate sets. A second press within 3 seconds
     * finishes the activity, and an earlier or first press shows the hint instead.
     */
    public void onHomeBackPressed() {
        if (CommonUtils.hasSavedToken(mActivity)) {
            ToastUtils.showBottom(mActivity, "正在进行视频会议，请不要退出应用");
        } else if (CommonUtils.isFirstLaunch(mActivity)) {
            ToastUtils.showBottom(mActivity, "正在进行音视频通话，请不要退出应用");
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - mExitTimestamp >= 3 * 1000) {
                ToastUtils.showBottom(mActivity, "再按一次返回键关闭程序");
                mExitTimestamp = currentTime;
            } else {
                finish();
            }
        }
    }

    /**
     * 设置全屏显示（取消顶部状态栏）
     * 设置方法需要在setContentView之前调用
     */
    public void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
