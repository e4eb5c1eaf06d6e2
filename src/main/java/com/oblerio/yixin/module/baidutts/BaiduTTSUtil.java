/*
 * Chains two view animations so that one panel slides out to the top and another drops in from the
 * top. hideFirstViewAndShowSecondView starts the exit animation on the first view. Only when that
 * animation ends does it hide the view and call showSecondView, which plays the enter animation,
 * then makes the second view visible and tells the listener. The listener may be null.
 */
package com.oblerio.yixin.module.baidutts;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.oblerio.yixin.R;

public class BaiduTTSUtil {

    /**
     * The second view keeps its current visibility while the enter animation plays; it is set
     * VISIBLE and reported only in onAnimationEnd.
     */
    public static void showSecondView(final Context context, final View secondView, final OnVisibilityChangedListener listener) {
        Animation secondViewEnterAnim = AnimationUtils.loadAnimation(context, R.anim.menu_popup_enter_from_top);
        secondViewEnterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                secondView.clearAnimation();
                secondView.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onChanged(secondView, View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Drops any animation still attached to the view before the enter animation starts.
        secondView.clearAnimation();
        secondView.startAnimation(secondViewEnterAnim);
    }

    public static void hideFirstViewAndShowSecondView(final Context context, final View firstView, final View secondView,
                                                       final OnVisibilityChangedListener listener) {
        Animation firstViewExitAnim = AnimationUtils.loadAnimation(context, R.anim.menu_popup_exit_to_top);
        firstViewExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                firstView.clearAnimation();
                // INVISIBLE rather than GONE keeps the first view's space in the layout while the
                // second one animates in.
                firstView.setVisibility(View.INVISIBLE);
                showSecondView(context, secondView, listener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        firstView.startAnimation(firstViewExitAnim);
    }

}
