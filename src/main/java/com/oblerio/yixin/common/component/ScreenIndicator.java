/*
 * A centred horizontal row of page dots. setPages builds one ImageView per page, then
 * setCurrentPage swaps images so only the dot at the chosen index shows the selected drawable.
 * Drawables set through setPointDrawables apply from the next setPages or setCurrentPage call, not
 * to dots already shown.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.utils.DensityUtils;

/**
 * 分页指示圆点
 */
public class ScreenIndicator extends LinearLayout {

    private int selectedResId = R.drawable.ic_common_gray_point_8px_pressed;
    private int normalResId = R.drawable.ic_common_gray_point_8px_normal;

    public ScreenIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ScreenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** 选中与未选中圆点的图片 */
    public void setPointDrawables(int selectedResId, int normalResId) {
        this.selectedResId = selectedResId;
        this.normalResId = normalResId;
    }

    /**
     * 建立 count 个圆点并选中 current；pointClickListener 不为 null 时设给每个圆点，圆点的 tag 为其序号
     */
    public void setPages(int count, int current, OnClickListener pointClickListener) {
        removeAllViews();
        // 3dp on each side, so neighbouring dots sit 6dp apart.
        int margin = DensityUtils.dp2px(getContext(), 3);
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            // The tag holds the dot's index as an Integer, so a shared click listener can tell
            // which page was tapped.
            point.setTag(i);
            point.setOnClickListener(pointClickListener);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(point, params);
        }
        setCurrentPage(current);
    }

    public void setCurrentPage(int index) {
        // An index outside 0 to count - 1, such as -1, leaves every dot showing the normal image.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == index ? selectedResId : normalResId);
        }
    }
}
