/*
 * LinearLayoutManager whose vertical scrolling can be switched off at runtime, while horizontal
 * scrolling keeps the superclass behavior.
 */
package com.oblerio.yixin.discover.feed.pagervideo;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    /**
     * Defaults to true, so vertical scrolling behaves normally until it is turned off.
     */
    private boolean verticalScrollEnabled = true; ;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollHorizontally() {
        return super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        // Both the flag and the orientation must allow it; a horizontal layout never scrolls
        // vertically, whatever the flag says.
        return verticalScrollEnabled && super.canScrollVertically();
    }


    /**
     * Read on each canScrollVertically call; nothing is laid out again here.
     */
    public void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }
}
