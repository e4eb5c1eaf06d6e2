/*
 * Builds drawables and color lists in code for view backgrounds and toggle buttons: image pairs
 * loaded from files under basePath, stroked rectangle borders, and filled rounded rectangles.
 * Checkable pairs are wrapped in a StateListDrawable or ColorStateList keyed on the checked state,
 * so the first value shows when the view is checked and the second otherwise. Sizes go through
 * dp2px so they scale with screen density, and basePath must be set before loadImage or
 * createCheckableDrawable is called.
 */
package com.oblerio.yixin.iot.magitor.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;

/**
 * 代码创建背景、按钮所用的 Drawable 工具箱。
 * <p>
 * {@link #basePath} 为图片资源目录前缀，调用方在使用前需要赋值。
 */
public class DrawableFactory {

    /** 资源图片所在的目录前缀，使用前需要赋值。 */
    public static String basePath;

    public static Bitmap loadImage(String fileName) {
        // The path is basePath, then /images/, then the name, so basePath "a/b" and "on.png" give
        // "a/b/images/on.png"; BitmapFactory.decodeFile returns null when the file is absent or
        // cannot be decoded.
        return BitmapFactory.decodeFile(basePath + "/images/" + fileName);
    }

    public static Drawable createCheckableDrawable(String pressed, String unpressed) {
        StateListDrawable states = new StateListDrawable();
        Drawable bmp = BitmapUtils.bitmapToDrawable(loadImage(pressed));
        Drawable unbmp = BitmapUtils.bitmapToDrawable(loadImage(unpressed));
        // The checked image is paired with state_checked and the other with its negation, so every
        // state set matches exactly one entry whatever the order.
        states.addState(new int[]{android.R.attr.state_checked}, bmp);
        states.addState(new int[]{-android.R.attr.state_checked}, unbmp);
        return states;
    }

    public static Drawable createStateDrawable(Drawable pressed, Drawable unpressed) {
        // Same checked and unchecked pairing as createCheckableDrawable, but for drawables the
        // caller has already built.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, pressed);
        states.addState(new int[]{-android.R.attr.state_checked}, unpressed);
        return states;
    }

    public static Drawable createRectBorderDrawable(Context context, int pressed, int unpressed) {
        ShapeDrawable checkedBorder = new ShapeDrawable(new RectShape());
        checkedBorder.getPaint().setColor(pressed);
        // Both borders use a 1.5 dp stroke in STROKE style, so only the outline is drawn and the
        // inside stays transparent; they differ only in color.
        checkedBorder.getPaint().setStrokeWidth(DensityUtils.dp2px(context, 1.5f));
        checkedBorder.getPaint().setStyle(Paint.Style.STROKE);
        checkedBorder.getPaint().setAntiAlias(true);
        ShapeDrawable uncheckedBorder = new ShapeDrawable(new RectShape());
        uncheckedBorder.getPaint().setColor(unpressed);
        uncheckedBorder.getPaint().setStrokeWidth(DensityUtils.dp2px(context, 1.5f));
        uncheckedBorder.getPaint().setStyle(Paint.Style.STROKE);
        uncheckedBorder.getPaint().setAntiAlias(true);
        return DrawableFactory.createStateDrawable(checkedBorder, uncheckedBorder);
    }

    public static ColorStateList createTextColorStateList(int pressed, int unpressed) {
        // ColorStateList takes the first state set that matches and pairs states[i] with
        // colors[i]; the empty set at index 2 matches anything and is the fallback, so a checked
        // view matches index 1 and gets pressed.
        int[] colors = new int[]{unpressed, pressed, unpressed};
        int[][] states = new int[3][];
        states[0] = new int[]{-android.R.attr.state_checked};
        states[1] = new int[]{android.R.attr.state_checked};
        states[2] = new int[]{};
        return new ColorStateList(states, colors);
    }

    public static Drawable createBlueBorderDrawable(Context context) {
        ShapeDrawable border = new ShapeDrawable(new RectShape());
        // Same 1.5 dp stroked outline as createRectBorderDrawable, but with a fixed color and no
        // state switching.
        border.getPaint().setColor(Color.parseColor("#ff2982d5"));
        border.getPaint().setStrokeWidth(DensityUtils.dp2px(context, 1.5f));
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setAntiAlias(true);
        return border;
    }

    public static Drawable createGrayBorderDrawable(Context context) {
        ShapeDrawable border = new ShapeDrawable(new RectShape());
        border.getPaint().setColor(context.getResources().getColor(R.color.magitor_gray_item));
        // The gray border is thinner, 1 dp, and takes its color from resources.
        border.getPaint().setStrokeWidth(DensityUtils.dp2px(context, 1.0f));
        border.getPaint().setStyle(Paint.Style.STROKE);
        border.getPaint().setAntiAlias(true);
        return border;
    }

    public static Drawable createGrayRoundRect(Context context) {
        int roundRadius = DensityUtils.dp2px(context, 5.0f);
        // RoundRectShape takes eight radii, an x and y pair for each corner, so all four corners
        // get the same 5 dp rounding; the null inset and inner radii give a solid shape with no
        // hole.
        RoundRectShape roundRect = new RoundRectShape(
                new float[]{roundRadius, roundRadius, roundRadius, roundRadius,
                        roundRadius, roundRadius, roundRadius, roundRadius},
                null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRect);
        drawable.getPaint().setColor(context.getResources().getColor(R.color.magitor_gray));
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.getPaint().setAntiAlias(true);
        return drawable;
    }

    public static Drawable createBlueRoundRect(Context context) {
        int roundRadius = DensityUtils.dp2px(context, 10.0f);
        RoundRectShape roundRect = new RoundRectShape(
                new float[]{roundRadius, roundRadius, roundRadius, roundRadius,
                        roundRadius, roundRadius, roundRadius, roundRadius},
                null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRect);
        // The 25 by 15 dp intrinsic size is what the drawable reports to a view that sizes itself
        // from its content, for example with wrap_content.
        drawable.setIntrinsicWidth(DensityUtils.dp2px(context, 25.0f));
        drawable.setIntrinsicHeight(DensityUtils.dp2px(context, 15.0f));
        drawable.getPaint().setColor(Color.parseColor("#ff2982d5"));
        drawable.getPaint().setStyle(Paint.Style.FILL);
        drawable.getPaint().setAntiAlias(true);
        return drawable;
    }
}
