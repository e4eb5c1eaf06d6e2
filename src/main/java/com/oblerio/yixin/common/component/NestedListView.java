/*
 * ListView measured against an almost unbounded AT_MOST height, so it reports the full height of
 * all its rows. Placed inside a ScrollView, it then shows every item and leaves scrolling to the
 * outer view.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @Description: 用于在 ScrollView 里面的 ListView
 */
public class NestedListView extends ListView {

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NestedListView(Context context) {
        super(context);
    }

    /**
     * Integer.MAX_VALUE >> 2
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because a measure spec keeps its mode in the top two
        // bits, and a larger size would overwrite the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
