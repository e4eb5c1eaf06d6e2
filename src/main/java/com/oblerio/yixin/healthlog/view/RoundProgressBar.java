/*
 * Draws a circular progress ring: a light grey full circle, an accent arc running clockwise from
 * the top over the given fraction, and up to three centered lines of text. The setters only store
 * values, so a caller must trigger a redraw after changing them.
 */
package com.oblerio.yixin.healthlog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.common.utils.DensityUtils;

public class RoundProgressBar extends View {

    /**
     * Stroke width in pixels, not dp.
     */
    private int ringWidth = 20;
    private Paint ringPaint;
    private Paint textPaint;
    private String middleText;
    private String topText;
    private String bottomText;
    /**
     * Fraction of the ring to fill; 0.25 sweeps 90 degrees.
     */
    private float percent;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint = new Paint();
        textPaint = new TextPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // The radius comes from the width alone, inset by half the stroke so the ring's outer edge
        // meets the left and right edges.
        int radius = centerX - ringWidth / 2;
        //圆环背景
        ringPaint.setColor(0xfff2f2f2);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);


        //中间字
        int sizeMiddle = DensityUtils.dp2px(getContext(), 40);
        if (!TextUtils.isEmpty(middleText)) {
            textPaint.setColor(0xff4dd0c8);
            textPaint.setTextSize(sizeMiddle);
            float textWidth = textPaint.measureText(middleText);
            // The baseline sits a quarter of the text size below center, which roughly centers the
            // digits vertically.
            canvas.drawText(middleText, centerX - textWidth / 2, centerY + sizeMiddle / 4, textPaint);
        }
        int verticalPadding = DensityUtils.dp2px(getContext(), 12);

        //上面字
        if (!TextUtils.isEmpty(topText)) {
            textPaint.setColor(0xff999999);
            int sizeTop = DensityUtils.dp2px(getContext(), 10);
            textPaint.setTextSize(sizeTop);
            float textWidth = textPaint.measureText(topText);
            // The top text baseline sits half the middle size plus 12 dp above center; the bottom
            // text mirrors it below.
            canvas.drawText(topText, centerX - textWidth / 2, centerY - sizeMiddle / 2 - verticalPadding, textPaint);
        }

        //底部字
        if (!TextUtils.isEmpty(bottomText)) {
            textPaint.setColor(0xff3c3c3c);
            int sizeBottom = DensityUtils.dp2px(getContext(), 14);
            textPaint.setTextSize(sizeBottom);
            float textWidth = textPaint.measureText(bottomText);
            canvas.drawText(bottomText, centerX - textWidth / 2, centerY + sizeMiddle / 2 + verticalPadding, textPaint);
        }

        //画弧
        ringPaint.setColor(0xff4dd0c8);
        // -90 degrees starts at the top, and the positive sweep runs the arc clockwise.
        canvas.drawArc(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), -90, 360 * percent, false, ringPaint);

    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setMiddleText(String middleText) {
        this.middleText = middleText;
    }

    public void setTopText(String topText) {
        this.topText = topText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
    }

    public String getMiddleText() {
        return middleText;
    }
}
