/*
 * Fades each page by its distance from the current one and moves it vertically instead of
 * sideways.
 */
package com.oblerio.yixin.common.component.verticalviewpager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View v, float position) {

        float alpha = 0;
        if (0 <= position && position <= 1){
            alpha = 1 - position; // [1, 0]
        } else if (-1 < position && position < 0) {
            alpha = position + 1; // [0, 1]

        }
        v.setAlpha(alpha);

        // Shifting by -position widths cancels the pager's sideways offset, and position heights
        // places the page above or below instead.
        v.setTranslationX(v.getWidth() * -position);
        v.setTranslationY(position * v.getHeight());
    }
}
