/*
 * Draws a circular progress ring on a white backdrop. It draws a faint full ring as the track,
 * then a pie-shaped sweep from twelve o'clock sized by percent, then a transparent disc that
 * clears the middle. setPercent stores the fraction and invalidates, so each change is redrawn
 * through onDraw. onDraw recomputes all geometry from the current view size on every pass.
 */
package com.oblerio.yixin.core.facedetect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;

public class VerifyFaceProgressBar extends View {
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint fillPaint;
    private Paint clearPaint;
    private int strokeWidth = 20;
    /**
     * Fraction of a full turn shown by the sweep. It is 0.2 until setPercent is called, and 0.2
     * draws 72 degrees.
     */
    private float percent = 0.2f;

    public VerifyFaceProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = DensityUtils.dp2px(context, 8.0F);
        // The last pass in onDraw composites against pixels this view has just drawn, so the view
        // renders in a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0x3200c7d9);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        clearPaint = new Paint();
        // SRC_IN keeps the source only where the destination has alpha, and a transparent source
        // has zero alpha. So every pixel under this paint ends fully transparent: it punches a
        // hole rather than painting.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), fillPaint);
        int margin = DensityUtils.dp2px(getContext(), 40.0F);
        int width = getWidth() - margin * 2;
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        Logger.logDebug("VerifyFaceProgressBar", "width1 = " + getWidth() + ", height1 = " + getHeight());
        // This puts the ring's outer edge one margin in from each side. With a 1080 px wide view,
        // a 120 px margin and a 24 px strokeWidth, width is 840 and rad is 420 - 12 = 408. Only
        // the view width feeds the radius.
        int rad = width / 2 - strokeWidth/2;
        canvas.drawCircle(centerX, centerY, rad, backgroundPaint);
        RectF rectF = new RectF(centerX - rad, centerY - rad, centerX + rad, centerY + rad);
        // Only an exact 1 switches the sweep to green; any other value, below or above 1, keeps
        // the cyan colour.
        if (percent == 1) {
            progressPaint.setColor(0xff00ff00);
        } else {
            progressPaint.setColor(0xff00c7d9);
        }
        Logger.logDebug("VerifyFaceProgressBar", "percent = " + percent);
        // Sweeps clockwise from -90 degrees (the top) by 360 * percent. With useCenter true and a
        // stroke style, the two radii back to the centre are outlined too. No clamping is applied
        // to percent.
        canvas.drawArc(rectF, -90, 360 * percent, true, progressPaint);
        // Clears everything within rad: the white fill, the inner half of both strokes and the
        // wedge's radii. Only the outer band of the ring stays visible.
        canvas.drawCircle(centerX, centerY, rad, clearPaint);
    }

    /**
     * Any float is accepted as-is and used on the next draw, which invalidate schedules.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    public float getPercent() {
        return this.percent;
    }
}
