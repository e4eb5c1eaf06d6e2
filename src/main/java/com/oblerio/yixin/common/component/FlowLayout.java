/*
 * ViewGroup that places children left to right and starts a new row when the next child, margins
 * included, would exceed the width inside the padding. onMeasure sizes the layout from the rows it
 * would form, stopping at maxLines. onLayout rebuilds the rows into lineViews and lineHeights,
 * then positions children row by row using each row's tallest child. Every child is cast to
 * MarginLayoutParams in both passes.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 自动换行布局
 */
public class FlowLayout extends ViewGroup {

    /**
     * Children of each row, rebuilt on every onLayout call and empty before the first layout.
     */
    private List<List<View>> lineViews = new ArrayList<>();

    /**
     * Height of each row, margins included, kept at the same index as its row in lineViews.
     */
    private List<Integer> lineHeights = new ArrayList<>();

    /**
     * Row limit. The large default makes it effectively unlimited until setMaxLines is called.
     */
    private int maxLines = 1000000;


    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    /**
     * Children must carry MarginLayoutParams. The generate*LayoutParams overrides guarantee this
     * for children inflated from XML or added in code.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        //wrap_content
        int width = 0;
        // Width of the widest row and the sum of row heights, both without padding. They are used
        // only when a dimension is not EXACTLY.
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        // Rows completed so far; reaching maxLines ends measuring early.
        int lineCount = 0;

        int cCount = getChildCount();
        int cWidth = 0;
        int cHeight = 0;
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //l获取子view的LayoutParams
            MarginLayoutParams cParams = (MarginLayoutParams) child.getLayoutParams();
            //获取子View所需要占用的宽和高 child width = padding + width + margin
            cWidth = child.getMeasuredWidth() + cParams.leftMargin + cParams.rightMargin;
            cHeight = child.getMeasuredHeight() + cParams.topMargin + cParams.bottomMargin;

            //若超出maxLines，就不再绘制
            if(lineWidth + cWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                //换行
                //重置
                width = Math.max(width, lineWidth);
                lineWidth = cWidth;
                height += lineHeight;
                lineHeight = cHeight;
                // Breaking here leaves the row just started out of the height. With maxLines 1,
                // only the first row's height is measured.
                if(++lineCount >= maxLines) {
                    break;
                }
            } else {
                lineWidth += cWidth;
                lineHeight = Math.max(lineHeight, cHeight);
            }

            //处理最后一个child
            if(i == cCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        // EXACTLY takes the parent's size as is. Other modes use the content size plus padding and
        // may exceed an AT_MOST limit.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth :
                width + getPaddingLeft() + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight :
                        height + getPaddingTop() + getPaddingBottom());

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are recomputed from the final width rather than reused from onMeasure, so both
        // passes must split rows by the same rule.
        lineViews.clear();
        lineHeights.clear();

        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;
        List<View> lineChildren = new ArrayList<>();
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams cParams = (MarginLayoutParams) child.getLayoutParams();
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            //当需要换行时候需要加上 左margin 和 右margin
            if(lineWidth + cWidth + cParams.leftMargin + cParams.rightMargin >
                    width - getPaddingLeft() - getPaddingRight()) {
                //换行处理
                lineHeights.add(lineHeight);
                lineViews.add(lineChildren);
                lineWidth = 0;
                // The overflowing child opens the new row, so its height seeds the new row's
                // height.
                lineHeight = cHeight + cParams.topMargin + cParams.bottomMargin;
                lineChildren = new ArrayList<>();
            }
            //继续添加
            lineWidth += cWidth + cParams.leftMargin + cParams.rightMargin;
            lineHeight = Math.max(lineHeight, cHeight + cParams.topMargin + cParams.bottomMargin);
            lineChildren.add(child);
        }
        //处理最后一个子元素：也要记录lineViews和lineHeights
        lineHeights.add(lineHeight);
        lineViews.add(lineChildren);

        //逐个摆放
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // child.layout(l, t, r, b)这个方法的四个参数，放在这里理解：
        // l,t表示child的最左边相对于该类（或者该视图，ViewGroup或者View）的左边界的距离，即view的最左边的x坐标值；
        // t,表示child的最上面的不包括margin等修饰的 相对于视图的上边界的距离，即view的最上面的y坐标值；
        // r,b表示view的右下角的坐标值。

        //重新设置限制最大化maxLines
        int lineNums = lineViews.size() > maxLines ? maxLines : lineViews.size();
        //总行数
        for (int i = 0; i < lineNums; i++) {
            lineChildren = lineViews.get(i);//当前行的view集合
            lineHeight = lineHeights.get(i);//当前行的高度
            //当前行的View的个数
            for (int k = 0; k < lineChildren.size(); k++) {
                View child = lineChildren.get(k);
                // GONE children are skipped only when placed. Row splitting above still counts
                // their measured widths.
                if(child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams cParams = (MarginLayoutParams) child.getLayoutParams();
                // Each child is offset by its own left and top margins inside its slot, and the
                // row advances by width plus both horizontal margins.
                int lc = left + cParams.leftMargin;
                int tc = top + cParams.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);
                //left 左边坐标值+布局宽度+左右边距
                left += child.getMeasuredWidth() + cParams.leftMargin + cParams.rightMargin;
            }
            left = getPaddingLeft();
            // The next row starts at the left padding, below the tallest child of this row
            // including its vertical margins.
            top += lineHeight;
        }
    }

    /**
     * These four overrides make every child hold MarginLayoutParams, which the casts in onMeasure
     * and onLayout rely on.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Row count from the last layout pass. It is not capped by maxLines and is 0 before the first
     * layout.
     */
    public int getLinesCount() {
        return lineViews.size();
    }
}
