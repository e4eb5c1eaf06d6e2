/*
 * ViewPager whose swiping can be switched off. While locked, both touch handlers return false, so
 * swipes are neither intercepted nor consumed and child views still receive touches. Page changes
 * made by code through setCurrentItem are not affected by the lock.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * @Description: 可禁止滑动效果的 ViewPager
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * Locked by default, so swiping stays off until setNoScroll(false) is called.
     */
    private boolean scrollLocked = true; //  true，表示不能滚动

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param noScroll 是否可滚动，true 为不可滚动
     */
    public void setNoScroll(boolean noScroll) {
        this.scrollLocked = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super keeps the pager from starting a drag from this
        // event.
        if (scrollLocked) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets touches pass through to the page's children while locked.
        if (scrollLocked) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

}
