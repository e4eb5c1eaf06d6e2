/*
 * Static helpers that read the context's DisplayMetrics and Configuration for density, screen size
 * and dp/px conversion.
 */
package com.oblerio.yixin.common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class DensityUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 2.75 gives 27.5
        // + 0.5 = 28.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    /**
     * 按系统字体缩放比例放大的宽度
     */
    public static int fitWidth(Context context, int px) {
        // The fraction is truncated; example: 100px at a font scale of 1.5 gives 150.
        return (int) (px * context.getResources().getConfiguration().fontScale);
    }

    public static int pxToDp(Context context, int px) {
        // Same rounding in reverse: 28px at density 2.75 is about 10.18, plus 0.5, which truncates
        // to 10.
        return (int) (px / getDensity(context) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 游戏区域为正方形，边长取屏幕宽度
     */
    public static int getGameViewHeight(Activity activity) {
        return getScreenWidth(activity);
    }

    /**
     * 列表项之间的间距
     */
    public static int getSpacingPx(Context context) {
        return dp2px(context, 2.0f);
    }
}
