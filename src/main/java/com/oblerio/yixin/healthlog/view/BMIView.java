/*
 * Draws a horizontal five-segment scale with an arrow marker showing where a reading falls, in one
 * of two presets chosen by setType: type 1 is a BMI scale from 14.5 to 36, any other type a
 * body-temperature scale from 36 to 42. setType fills range, boundaries and labels, so it must run
 * before the view is measured or drawn and before setValue, which clamps into range. onMeasure
 * turns the width into a pixels-per-unit scale. onDraw maps each boundary and the value through
 * that scale to place the bar segments, the segment labels below, the boundary numbers above and
 * the arrow bitmap on top.
 */
package com.oblerio.yixin.healthlog.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;

public class BMIView extends View {

    /**
     * Marked reading in scale units; setValue keeps it within range, and 24 is only the starting
     * value.
     */
    private double value = 24;

    private Context context;

    private Paint barPaint;

    private Paint textPaint;

    /**
     * Text size in dp; onDraw multiplies it by density, so it does not follow the user's font
     * scale.
     */
    private int textSize = 12;

    private Paint arrowPaint;

    /**
     * Base unit of vertical layout, 2dp: the bar is one spacing thick, the arrow sits one spacing
     * above the centre line, boundary numbers four above and labels eight below.
     */
    private int spacing;

    private int viewWidth;

    private int viewHeight;

    private Bitmap arrowBitmap = null;

    /**
     * One fill per segment, left to right, indexed the same way as labels.
     */
    private static final int[] colors = {
            Color.parseColor("#48F6CF"),
            Color.parseColor("#ABF95A"),
            Color.parseColor("#F8E71C"),
            Color.parseColor("#FAC62B"),
            Color.parseColor("#F77C48")
    };

    /**
     * Lower and upper end of the scale; the bar and the arrow span this interval.
     */
    private double[] range;
    /**
     * Four inner cut points splitting range into five segments; they must rise and lie inside
     * range for every segment width to be positive.
     */
    private double[] boundaries;
    private String[] labels;
    private int type;
    private double scale;

    public BMIView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public BMIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public BMIView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
    }

    private float density;

    /**
     * Decodes the arrow once; its width is reserved at both ends of the bar so the arrow can sit
     * over the extreme values.
     */
    private void init(Context context) {
        density = getContext().getResources().getDisplayMetrics().density;
        spacing = (int) (2 * density);
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_health_log_bmi_arrow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The view needs a bounded width: under UNSPECIFIED viewWidth is 0 and no usable scale
        // results.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            //宽是确定的，记下宽，供View内部使用
            viewWidth = widthSize;
        } else {
            viewWidth = 0;
        }

        // viewHeight only steers drawing; the measured size itself is set by super.onMeasure from
        // the specs.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            // 高如果是包裹内容，则给个默认值
            viewHeight  = DensityUtils.dp2px(context, 70.0F);
        } else {
            viewHeight = heightSize;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Pixels per scale unit over the width left after one arrow width. Example: width 1080,
        // arrow 40, BMI span 36 − 14.5 = 21.5 gives scale ≈ 48.4, so boundary 18.5 lands at (18.5
        // − 14.5) × 48.4 ≈ 193 px.
        scale = (viewWidth - arrowBitmap.getWidth()) / (range[1] - range[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each segment is the strip from centre − spacing down to the centre line, bounded on x by
        // its neighbouring boundaries mapped through scale; the Paints are rebuilt on every draw.
        super.onDraw(canvas);

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        String text = "";
        Rect textBound = null;

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setColor(colors[0]);
        // The first segment starts half an arrow in, leaving room for the arrow over the lowest
        // value.
        left = arrowBitmap.getWidth() / 2;
        top = viewHeight / 2 - spacing;
        right = (int) (scale * (boundaries[0] - range[0]));
        bottom = viewHeight / 2;
        Rect rect1 = new Rect(left, top, right, bottom);
        canvas.drawRect(rect1, barPaint);

        text = labels[0];
        textBound = new Rect();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextSize(textSize * density);
        textPaint.getTextBounds(text, 0, text.length(), textBound);
        // The width of labels[0] is reused to centre labels 1 to 3 and all four boundary numbers;
        // only labels[4] is measured again.
        int textWidth = textBound.width();
        int textHeight = textBound.height();
        // Centres the label within the first segment, measured from x = 0.
        canvas.drawText(text, (int) ((scale * (boundaries[0] - range[0])- textWidth) / 2), viewHeight / 2 + spacing * 8, textPaint);

        // formatValue drops a zero fraction, so 24.0 prints as 24 while 18.5 stays 18.5; the
        // number is centred on its boundary.
        text = formatValue(boundaries[0]);
        canvas.drawText(text, (int) (scale * (boundaries[0] - range[0]) - textWidth / 2f), viewHeight / 2 - spacing * 4, textPaint);

        barPaint.setColor(colors[1]);
        left = (int) (scale * (boundaries[0] - range[0]));
        top = viewHeight / 2 - spacing;
        right = (int) (scale * (boundaries[1] - range[0]));
        bottom = viewHeight / 2;
        Rect rect2 = new Rect(left, top, right, bottom);
        canvas.drawRect(rect2, barPaint);

        text = labels[1];
        // Segment start plus half of what its width leaves after the text, e.g. start 193, width
        // 193, text 40 gives 193 + 76 = 269.
        canvas.drawText(text, (int) (scale * (boundaries[0] - range[0]) + (scale * (boundaries[1] - boundaries[0]) - textWidth) / 2), viewHeight / 2 + spacing * 8, textPaint);
        text = formatValue(boundaries[1]);
        canvas.drawText(text, (int) (scale * (boundaries[1] - range[0]) - textWidth / 2f), viewHeight / 2 - spacing * 4, textPaint);

        barPaint.setColor(colors[2]);
        left = (int) (scale * (boundaries[1] - range[0]));
        top = viewHeight / 2 - spacing;
        right = (int) (scale * (boundaries[2] - range[0]));
        bottom = viewHeight / 2;
        Rect rect3 = new Rect(left, top, right, bottom);
        canvas.drawRect(rect3, barPaint);

        text = labels[2];
        canvas.drawText(text, (int) (scale * (boundaries[1] - range[0]) + (scale * (boundaries[2] - boundaries[1]) - textWidth) / 2), viewHeight / 2 + spacing * 8, textPaint);
        text = formatValue(boundaries[2]);
        canvas.drawText(text, (int) (scale * (boundaries[2] - range[0]) - textWidth / 2f), viewHeight / 2 - spacing * 4, textPaint);

        barPaint.setColor(colors[3]);
        left = (int) (scale * (boundaries[2] - range[0]));
        top = viewHeight / 2 - spacing;
        right = (int) (scale * (boundaries[3] - range[0]));
        bottom = viewHeight / 2;
        Rect rect4 = new Rect(left, top, right, bottom);
        canvas.drawRect(rect4, barPaint);

        text = labels[3];
        canvas.drawText(text, (int) (scale * (boundaries[2] - range[0]) + (scale * (boundaries[3] - boundaries[2]) - textWidth) / 2), viewHeight / 2 + spacing * 8, textPaint);
        text = formatValue(boundaries[3]);
        canvas.drawText(text, (int) (scale * (boundaries[3] - range[0]) - textWidth / 2f), viewHeight / 2 - spacing * 4, textPaint);

        barPaint.setColor(colors[4]);
        left = (int) (scale * (boundaries[3] - range[0]));
        top = viewHeight / 2 - spacing;
        // The last segment stops half an arrow short of the full scaled span, mirroring the left
        // inset.
        right = (int) (scale * (range[1] - range[0]) - arrowBitmap.getWidth() / 2);
        bottom = viewHeight / 2;
        Rect rect5 = new Rect(left, top, right, bottom);
        canvas.drawRect(rect5, barPaint);

        text = labels[4];
        textBound = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBound);
        textWidth = textBound.width();
        textHeight = textBound.height();
        canvas.drawText(text, (int) (scale * (boundaries[3] - range[0]) + (scale * (range[1] - boundaries[3]) - textWidth) / 2f), viewHeight / 2 + spacing * 8, textPaint);

        arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        int bitmapWidth = arrowBitmap.getWidth();
        int bitmapHeight = arrowBitmap.getHeight();
        // At the lower end the arrow is drawn left-aligned at x = 0, at the upper end
        // right-aligned so its right edge meets the scaled end, otherwise centred on the value; in
        // every case its bottom sits one spacing above the bar.
        if (value == range[0]) {
            canvas.drawBitmap(arrowBitmap, (int) (scale * (value - range[0])), viewHeight / 2 - bitmapHeight - spacing, arrowPaint);
        } else if (value == range[1]) {
            canvas.drawBitmap(arrowBitmap, (int) (scale * (value - range[0]) - bitmapWidth), viewHeight / 2 - bitmapHeight - spacing, arrowPaint);
        } else if (scale * (value - range[0]) - bitmapWidth / 2 < 0) {
            canvas.drawBitmap(arrowBitmap, (int) (scale * (value + 0.07 - range[0]) - bitmapWidth / 2), viewHeight / 2 - bitmapHeight - spacing, arrowPaint);
        } else {
            canvas.drawBitmap(arrowBitmap, (int) (scale * (value - range[0]) - bitmapWidth / 2), viewHeight / 2 - bitmapHeight - spacing, arrowPaint);
        }

    }

    /**
     * Clamps out-of-range input, e.g. a BMI of 50 is drawn as 36 and 10 as 14.5, then redraws.
     */
    public void setValue(final double value) {
        this.value = value;
        if(value < range[0]) this.value = range[0];
        else if(value > range[1]) this.value = range[1];
        invalidate();
    }

    /**
     * Replaces all three arrays together so segments, labels and range stay aligned.
     */
    public void setType(final int type) {
        this.type = type;
        if (type == 1) {
            boundaries = new double[]{
                    18.5,
                    24.0,
                    28.0,
                    32.0
            };
            labels = new String[]{
                    "偏瘦", "标准", "微胖", "肥胖", "非常肥胖"
            };
            range = new double[] {
                    14.5,
                    36.0
            };
        } else {
            boundaries = new double[]{
                    37.4,
                    38,
                    39,
                    41
            };
            labels = new String[]{
                    "正常", "低烧", "中度发烧", "高烧", "超高烧"
            };
            range = new double[] {
                    36,
                    42
            };
        }
        invalidate();
    }

    /**
     * Compares with the nearest whole number, so only exact integers lose their decimal part.
     */
    public String formatValue(double value) {
        if (value - Math.round(value) == 0.0) {
            return String.valueOf((long)value);
        } else {
            return String.valueOf(value);
        }
    }
}
