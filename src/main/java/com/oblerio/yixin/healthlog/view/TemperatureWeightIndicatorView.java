/*
 * Draws a horizontal scale split into five equal colored segments, each with its level name below,
 * and four boundary values written above the joins between segments. setType chooses the weight or
 * temperature set of boundaries, names and colors. It must be called before the view is measured,
 * since onMeasure divides the width by the number of names and onDraw reads all three arrays.
 * onMeasure fixes the height, 70 dp unless given exactly, and the segment width; onDraw lays
 * everything out around the vertical middle.
 */
package com.oblerio.yixin.healthlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;

public class TemperatureWeightIndicatorView extends View {
    /**
     * 1 指的是体重
     * 其他指的是体温
     */
    private int type;
    /**
     * Four boundary values; thresholds[k] is written centered on the join at (k + 1) ×
     * segmentWidth.
     */
    private double[] thresholds;
    private String[] levelLabels;
    /**
     * Static, so the array set by setType is shared by every instance: the type set last decides
     * the colors of all these views, and the initial list applies only until the first setType
     * call.
     */
    private static int[] levelColors = {
            Color.parseColor("#48F6CF"),
            Color.parseColor("#ABF95A"),
            Color.parseColor("#F8E71C"),
            Color.parseColor("#FAC62B"),
            Color.parseColor("#F77C48"),
    };
    private double maxScale = 24;
    private float density;
    private Paint labelPaint;
    private int textSizeDp = 12;
    /**
     * Width from the parent spec. It is 0 when the spec is unspecified, which collapses all
     * segments to zero width.
     */
    private int viewWidth;
    private int viewHeight;
    private Paint barPaint;
    private float segmentWidth;
    /**
     * 2 dp in pixels. It is the bar's thickness and the unit for text offsets: names sit 16 dp
     * below the middle and values 8 dp above it.
     */
    private int gapPx;
    private Context context;
    private double[] rangeBounds;

    public TemperatureWeightIndicatorView(Context context) {
        super(context);
        this.context = context;
        initDensity(context);
    }

    public TemperatureWeightIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDensity(context);
    }

    public TemperatureWeightIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDensity(context);
    }

    private void initDensity(Context context) {
        density = getContext().getResources().getDisplayMetrics().density;
        gapPx = (int) (density * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 确定宽度
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            // 父布局给出了宽度，则使用给出的宽度
            viewWidth = widthSize;
        } else {
            viewWidth = 0;
        }

        // 确定高度
        if (heightMode == MeasureSpec.EXACTLY) {
            // 如果父布局指定了精确的高度，则使用指定的高度
            viewHeight = heightSize;
        } else {
            // 否则使用默认高度
            viewHeight = DensityUtils.dp2px(context, 70);
        }

        // The measured width comes from super with the original spec; the measured height is
        // viewHeight, so the 70 dp default is also the view's height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), viewHeight);
        // Integer division drops the remainder before the float store; e.g. 1003 px over five
        // names gives 200, leaving 3 px unused at the right.
        segmentWidth = viewWidth / levelLabels.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints are recreated on every draw. The values are drawn with textPaint but measured
        // with labelPaint, which has the same text size, so the centering still holds.
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.common_msg_content));
        textPaint.setTextSize(textSizeDp * density);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(levelColors[0]);
        // Segment k spans k × segmentWidth to (k + 1) × segmentWidth, gapPx thick and ending at
        // the vertical middle.
        Rect colorRect = new Rect(0, viewHeight / 2 - gapPx, (int) (segmentWidth + 0), viewHeight / 2);
        canvas.drawRect(colorRect, barPaint);

        String level1 = levelLabels[0];
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(levelColors[0]);
        labelPaint.setTextSize(textSizeDp * density);
        float textWidth = labelPaint.measureText(level1);
        // Centers the name in its segment; e.g. a 200 px segment and 48 px of text start at 76 px.
        canvas.drawText(level1, (int) ((segmentWidth - textWidth) / 2), viewHeight / 2 + gapPx * 8, labelPaint);
        // 画第一根线上面的数据
        String threshold1 = formatValue(thresholds[0]);
        float thresholdTextWidth1 = labelPaint.measureText(threshold1);
        // Centers the value on the first join; e.g. 200 px segments and a 30 px value start at 185
        // px.
        canvas.drawText(threshold1, segmentWidth - thresholdTextWidth1 / 2, viewHeight / 2 - gapPx * 4, textPaint);

        barPaint.setColor(levelColors[1]);
        Rect colorRect2 = new Rect((int) (1 * segmentWidth), viewHeight / 2 - gapPx, (int) (2 * segmentWidth), viewHeight / 2);
        canvas.drawRect(colorRect2, barPaint);
        // 画第二段的名称
        String level2 = levelLabels[1];
        // The width is measured before the color change, which does not affect it.
        float textWidth2 = labelPaint.measureText(level2);
        labelPaint.setColor(levelColors[1]);
        canvas.drawText(level2, (int) (1 * segmentWidth + ((segmentWidth - textWidth2) / 2)), viewHeight / 2 + gapPx * 8, labelPaint);
        // 画第二根线上面的数据
        String threshold2 = formatValue(thresholds[1]);
        float thresholdTextWidth2 = labelPaint.measureText(threshold2);
        canvas.drawText(threshold2, 2 * segmentWidth - thresholdTextWidth2 / 2, viewHeight / 2 - gapPx * 4, textPaint);

        barPaint.setColor(levelColors[2]);
        Rect colorRect3 = new Rect((int) (2 * segmentWidth), viewHeight / 2 - gapPx, (int) (3 * segmentWidth), viewHeight / 2);
        canvas.drawRect(colorRect3, barPaint);
        // 画第三段的名称
        String level3 = levelLabels[2];
        float textWidth3 = labelPaint.measureText(level3);
        labelPaint.setColor(levelColors[2]);
        canvas.drawText(level3, (int) (2 * segmentWidth + ((segmentWidth - textWidth3) / 2)), viewHeight / 2 + gapPx * 8, labelPaint);
        // 画第三根线上面的数据
        String threshold3 = formatValue(thresholds[2]);
        float thresholdTextWidth3 = labelPaint.measureText(threshold3);
        canvas.drawText(threshold3, 3 * segmentWidth - thresholdTextWidth3 / 2, viewHeight / 2 - gapPx * 4, textPaint);

        barPaint.setColor(levelColors[3]);
        Rect colorRect4 = new Rect((int) (3 * segmentWidth), viewHeight / 2 - gapPx, (int) (4 * segmentWidth), viewHeight / 2);
        canvas.drawRect(colorRect4, barPaint);
        // 画第四段的名称
        String level4 = levelLabels[3];
        float textWidth4 = labelPaint.measureText(level4);
        labelPaint.setColor(levelColors[3]);
        canvas.drawText(level4, (int) (3 * segmentWidth + ((segmentWidth - textWidth4) / 2)), viewHeight / 2 + gapPx * 8, labelPaint);
        // 画第四根线上面的数据
        String threshold4 = formatValue(thresholds[3]);
        float thresholdTextWidth4 = labelPaint.measureText(threshold4);
        canvas.drawText(threshold4, (4) * segmentWidth - thresholdTextWidth4 / 2, viewHeight / 2 - gapPx * 4, textPaint);

        // The fifth segment has a name but no value above its right end, since there are only four
        // thresholds.
        barPaint.setColor(levelColors[4]);
        Rect colorRect5 = new Rect((int) (4 * segmentWidth), viewHeight / 2 - gapPx, (int) (5 * segmentWidth), viewHeight / 2);
        canvas.drawRect(colorRect5, barPaint);
        // 画第五段的名称
        String level5 = levelLabels[4];
        float textWidth5 = labelPaint.measureText(level5);
        labelPaint.setColor(levelColors[4]);
        canvas.drawText(level5, (int) (4 * segmentWidth + ((segmentWidth - textWidth5) / 2)), viewHeight / 2 + gapPx * 8, labelPaint);
    }

    /**
     * 设置显示的类型
     *
     * @param type 1 为体重, 其他为体温
     */
    public void setType(int type) {
        this.type = type;
        // Any value other than 1 selects the temperature set. Both sets have five names and five
        // colors, so invalidate alone is enough and the segment width from onMeasure stays valid.
        if (type == 1) {
            // 显示的是体重
            thresholds = new double[]{18.5, 24, 28, 32};
            levelLabels = new String[]{"偏瘦", "标准", "微胖", "肥胖", "非常肥胖",};
            rangeBounds = new double[]{14.5, 36};
            levelColors = new int[]{
                    Color.parseColor("#33B364"),
                    Color.parseColor("#44DC7E"),
                    Color.parseColor("#FED520"),
                    Color.parseColor("#FFA64C"),
                    Color.parseColor("#F27243"),
            };
        } else {
            // Boundaries between the five temperature levels; formatValue shows 38.0 and 41.0 as
            // "38" and "41".
            thresholds = new double[]{37.4, 38.0, 39.0, 41.0,};
            levelLabels = new String[]{"正常", "低烧", "中度发烧", "高烧", "超高烧",};
            rangeBounds = new double[]{36, 42};
            levelColors = new int[]{
                    Color.parseColor("#44DC7E"),
                    Color.parseColor("#C7DC44"),
                    Color.parseColor("#FED520"),
                    Color.parseColor("#FFA64C"),
                    Color.parseColor("#F27243"),
            };
        }
        invalidate();
    }

    /**
     * A value equal to its rounded long loses its decimal point: 24.0 gives "24", while 18.5 stays
     * "18.5" through String.valueOf(double).
     */
    public String formatValue(double value) {
        // 检查它是否是一个整数
        if (Math.round(value) - value == 0) {
            // 如果是整数，则转换为long并格式化为字符串
            return String.valueOf((long) value);
        } else {
            // 如果不是整数，则直接格式化为字符串
            return String.valueOf(value);
        }
    }

    public void setValue(double value) {
    }
}
