/*
 * A LinearLayout that passes each size change it receives, such as the height drop when the soft
 * keyboard resizes the window, to one optional listener after the normal LinearLayout handling.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化时（如软键盘弹出）通知监听者的 LinearLayout
 */
public class ResizedLinearLayout extends LinearLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangedListener listener;

    public ResizedLinearLayout(Context context) {
        super(context);
    }

    public ResizedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With a null listener, the default, size changes are handled by LinearLayout only.
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
