/*
 * Turns ViewPager into a vertical pager by installing the fading transformer and handing the base
 * class touch events with X and Y exchanged, so vertical drags are read as horizontal swipes.
 */
package com.oblerio.yixin.common.component.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new DefaultTransformer());
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Each coordinate keeps its fraction along the other axis; in a 400-wide, 600-tall view,
        // y=300 becomes x=200.
        float swappedX = (ev.getY() / height) * width;
        float swappedY = (ev.getX() / width) * height;

        ev.setLocation(swappedX, swappedY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted; // 此处不能简写为：return super.onInterceptTouchEvent(swapXY(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The swapped event is not restored here.
        return super.onTouchEvent(swapXY(ev));
    }

}
