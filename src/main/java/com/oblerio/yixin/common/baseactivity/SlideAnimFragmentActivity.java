/*
 * FragmentActivity version of SlideAnimActivity's transitions, used as the base of
 * AbsSubTabFragmentActivity. Each check reads "activity_slide_animation_style" from this
 * activity's own intent: 1 slides on open, 2 on exit, 3 on both, and 0 or absent means none.
 */
package com.oblerio.yixin.common.baseactivity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.oblerio.yixin.common.R;

/**
 * 带滑动效果的activity
 */
public class SlideAnimFragmentActivity extends FragmentActivity {
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Runs after the start call because overridePendingTransition applies to the transition
        // just requested.
        super.startActivityForResult(intent, requestCode);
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
        // Values 2 and 3 slide back in the opposite direction of the open transition.
        super.finish();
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
}
