/*
 * A LinearLayout that calls one optional listener, without passing any sizes, each time it is
 * resized. The call comes after LinearLayout has handled the change.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 放置标签的布局，尺寸确定后通知指示条重新计算位置
 */
public class TabIndicatorLayout extends LinearLayout {

    public interface SizeChangedListener {
        void onSizeChanged();
    }

    private SizeChangedListener listener;

    public TabIndicatorLayout(Context context) {
        super(context);
    }

    public TabIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(SizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With a null listener, the default, size changes produce no callback.
        if (listener != null) {
            listener.onSizeChanged();
        }
    }
}
