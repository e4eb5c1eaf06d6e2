/*
 * Draws a bottom-aligned bar chart of daily step counts from a list of date-and-steps pairs.
 * onDraw spaces the bars evenly with computeSpacing and sizes them with computeBarHeight, where
 * 10,000 steps is full height. It writes the last date part under each bar and draws an indicator
 * bitmap under the entry matching DateUtils.getToday(). A target icon and a dashed line mark 75%
 * of the full height. setStepDatas replaces the list and updateCurrentSteps edits today's pair in
 * place, each followed by a redraw.
 */
package com.oblerio.yixin.healthlog.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.Pair2;

import java.util.ArrayList;
import java.util.List;

/**
 * 计步记录用的一个控件
 *
 */
public class StepCounterBottomView extends View {
    /**
     * Each pair holds a date string and a step count. The date is compared whole with
     * DateUtils.getToday() and split on "-" for its label; onDraw treats a null count as zero.
     */
    private List<Pair2<String, Integer>> stepDatas = new ArrayList<>();
    /**
     * Fraction of maxBarHeight used for the target line and for days with no steps; with the 40 dp
     * maximum that is 30 dp.
     */
    private float targetRatio = 0.75f;
    private Paint barPaint;
    private int barWidth;
    private int barRadius;
    private int maxBarHeight;
    private int textSize;
    private int textPadding;
    private Paint textPaint;
    private Bitmap targetBitmap;
    private Bitmap indicatorBitmap;

    public StepCounterBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化控件
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff999999);
        barWidth = DensityUtils.dp2px(context, 10);
        barRadius = DensityUtils.dp2px(context, 2);
        maxBarHeight = DensityUtils.dp2px(context, 40);
        textSize = DensityUtils.dp2px(context, 12);
        textPadding = DensityUtils.dp2px(context, 2);
        textPaint.setTextSize(textSize);
        Resources resources = context.getResources();
        indicatorBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_step_counter_bottom_view_indicator);
        targetBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_step_counter_bottom_view_target);
    }

    /**
     * 计算间隔
     *
     * @param viewWidth 控件总的宽度
     * @return 柱状图之间的间隔
     */
    private int computeSpacing(int viewWidth) {
        // 间隔数 = N+1(首尾各一个)
        int dataCount = stepDatas.size();
        if (dataCount == 0) {
            return 0;
        }
        // Leaves equal gaps before, between and after the bars; e.g. a width of 1080 px, 30 px
        // bars and 7 entries give (1080 − 210) / 8 = 108 px, with the remainder dropped by integer
        // division.
        return (viewWidth - barWidth * dataCount) / (dataCount + 1);
    }

    /**
     * 计算柱子的高度
     *
     * @param stepCount 步数
     * @return 返回柱子的实际高度
     */
    private int computeBarHeight(int stepCount) {
        // Zero returns the target height, so empty days draw a grey bar that reaches the target
        // line.
        if (stepCount == 0) {
            // 没有数据,显示一根目标的柱子
            return (int) (maxBarHeight * targetRatio);
        }
        // Scales linearly so that 10,000 steps fills maxBarHeight; e.g. with a 120 px maximum,
        // 5,000 steps give 60 px, 20,000 steps are clamped to 120 px, and 50 steps round to 0 and
        // are raised to 1 px.
        int heightValue = (int) (maxBarHeight * stepCount / 10000.0f);
        if (heightValue > maxBarHeight) {
            heightValue = maxBarHeight;
        }
        if (heightValue <= 0) {
            // 数值太小了,显示一个大体上的标志
            heightValue = 1;
        }
        return heightValue;
    }

    /**
     * 绘制虚线
     *
     * @param canvas Canvas
     * @param x      左边的x的位置
     * @param y      y的位置
     */
    private void drawDashedLine(Canvas canvas, float x, float y) {
        // Dashes are 10 px with 4 px gaps, in raw pixels regardless of density, and the line runs
        // from x to the canvas's right edge.
        Paint dashedPaint = new Paint();
        dashedPaint.setColor(0xfffaca6e);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeWidth(2);
        // 设置虚线的间隔和点的长度
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{10, 4}, 0));
        // 绘制虚线
        Path path = new Path();
        path.moveTo(x, y);
        path.lineTo(canvas.getWidth(), y);
        canvas.drawPath(path, dashedPaint);
        path.reset();
    }

    /**
     * Returns the third dash-separated part; strings with fewer than three parts yield null and
     * get no label.
     */
    private String extractLabel(String dateStr) {
        String[] items = dateStr.split("-");
        if (items != null && items.length > 2) {
            return items[2];
        } else {
            return null;
        }
    }

    private boolean isCurrentUser(String timeStamp) {
        // The whole date string must equal DateUtils.getToday() exactly, so entries must use the
        // same format.
        return DateUtils.getToday().equals(timeStamp);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        if (!stepDatas.isEmpty()) {
            // All bars share a bottom that leaves room underneath for one line of text, the
            // indicator bitmap and padding.
            int spacing = computeSpacing(width);
            // 绘制柱状图,底部对齐
            // 绘制高度 = 最大的高度 * 步数 / 一万
            int bottom = height - indicatorBitmap.getHeight() - textSize - textPadding * 2;
            RectF rect = new RectF();
            for (int i = 0; i < stepDatas.size(); i++) {
                Pair2<String, Integer> item = stepDatas.get(i);
                if (item.getSecond() == null || item.getSecond() == 0) {
                    // 绘制灰色的柱子
                    barPaint.setColor(0xfff2f2f2);
                } else {
                    // 绘制彩色的柱子
                    barPaint.setColor(0xff4dd0c8);
                }
                rect.bottom = bottom;
                // Bar i is preceded by i + 1 gaps and i bars; e.g. i = 2 with 30 px bars and 108
                // px spacing starts at 60 + 324 = 384.
                rect.left = i * barWidth + spacing * (i + 1);
                rect.right = rect.left + barWidth;
                int barHeight = computeBarHeight(item.getSecond() == null ? 0 : item.getSecond());
                rect.top = rect.bottom - barHeight;
                canvas.drawRoundRect(rect, barRadius, barRadius, barPaint);
                // 绘制文字
                if (!TextUtils.isEmpty(extractLabel(item.getFirst()))) {
                    // The baseline sits one text size plus padding below the bar, so the label
                    // hangs beneath it.
                    canvas.drawText(extractLabel(item.getFirst()), rect.left, rect.bottom + textSize + textPadding, textPaint);
                }
                // 绘制图片
                if (isCurrentUser(item.getFirst())) {
                    canvas.drawBitmap(indicatorBitmap, rect.left, rect.bottom + textSize + textPadding * 3, barPaint);
                }
            }
            // 绘制目标图标
            int y = (int) (rect.bottom - computeBarHeight(0) - targetBitmap.getHeight() / 2);
            // rect still holds the last bar, whose bottom is the shared baseline. The icon is
            // centered vertically on the target height and drawn at the left edge, and the dashed
            // line starts after its width.
            canvas.drawBitmap(targetBitmap, 0, y, barPaint);
            // 绘制虚线
            drawDashedLine(canvas, targetBitmap.getWidth(), rect.bottom - computeBarHeight(0));
        }
    }

    public void setStepDatas(List<Pair2<String, Integer>> stepDatas) {
        // Keeps the caller's list itself, so updateCurrentSteps later changes the caller's pair
        // objects.
        this.stepDatas = stepDatas;
        invalidate();
    }

    public List<Pair2<String, Integer>> getStepDatas() {
        return stepDatas;
    }

    public void updateCurrentSteps(int steps) {
        if (stepDatas == null || stepDatas.isEmpty()) {
            return;
        }
        String today = DateUtils.getToday();
        // 查找当天对应的数据
        for (int i = 0; i < stepDatas.size(); i++) {
            Pair2<String, Integer> item = stepDatas.get(i);
            // Only the first entry matching today is updated; if none matches, the view is still
            // redrawn unchanged.
            if (item.getFirst().equals(today)) {
                // 找到了今天对应的数据
                item.setSecond(steps);
                break;
            }
        }
        invalidate();
    }
}
