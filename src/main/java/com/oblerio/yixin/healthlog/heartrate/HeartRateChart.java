/*
 * Draws a scrolling waveform from values given to addPoint, one point every pointSpacing pixels
 * from the left edge. Once the points are wider than the measured view width, the smallest stored
 * value becomes a baseline and the oldest point is dropped on every add. After that, each new
 * value is rescaled against the baseline before it is stored. onDraw joins the stored values into
 * a rounded path, clamping ones that fall outside the view height. clear() empties the points and
 * the baseline so that the process starts over.
 */
package com.oblerio.yixin.healthlog.heartrate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.common.utils.Logger;

import java.util.LinkedList;

public class HeartRateChart extends View {
    private int lineColor = Color.parseColor("#FF696A");
    private float lineWidth = 8;
    private Paint paint;
    /**
     * The horizontal distance in pixels between neighbouring points.
     */
    private float pointSpacing = 10;

    private LinkedList<Float> points;
    private long maxX;
    private long maxY;
    /**
     * Zero means "not yet set"; addPoint sets it on the first overflow and clear() resets it.
     */
    private float baseline = 0;

    public HeartRateChart(Context context) {
        super(context);
        initPaint();
    }

    public HeartRateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        points = new LinkedList<>();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);

        // Rounds the corners between segments with radius 60, smoothing the line.
        PathEffect pathEffect = new CornerPathEffect(60);
        paint.setPathEffect(pathEffect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured size gives the overflow width for addPoint and the clamp height for onDraw.
        maxX = getMeasuredWidth();
        maxY = getMeasuredHeight();
        Logger.logError("HeartRateChart", "maxX, height= " + maxX + "," + maxY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.isEmpty()) {
            return;
        }
        Path path = new Path();
        int x = 0;
        float aFloat;
        for (Float i : points) {
            aFloat = i;
            Logger.logError("HeartRateChart", "aFloat = " + aFloat);
            // The path begins at the first point; later points are joined with lineTo.
            if (x == 0) {
                path.moveTo(x * pointSpacing, aFloat);
            }
            // Out-of-range values are pulled inside: with maxY 300, a value of 350 is drawn at
            // 290, and a negative value at 10.
            if (aFloat > maxY) {
                Logger.logDebug("HeartRateChart", "aFloat =" + aFloat + ", height=" + maxY);
                aFloat = maxY - 10;
            } else if (aFloat < 0) {
                aFloat = 10;
            }
            path.lineTo(x * pointSpacing, aFloat);
            Logger.logError("HeartRateChart", "x,y= " + x * pointSpacing + ", " + aFloat);
            x++;

        }
        canvas.drawPath(path, paint);
    }

    public void addPoint(float y) {
        if (baseline > 0) {
            // Amplifies the offset from the baseline: with baseline 2 and y 2.1, 73.5 − 68.6 =
            // 4.9.
            this.points.add(35 * y - baseline * 34.3f);
            Logger.logError("HeartRateChart", "add=" + (35 * y - baseline * 34.3f));
        } else {
            this.points.add(y);
            Logger.logError("HeartRateChart", "add, y= " + y);
        }

        Logger.logError("HeartRateChart", "lineTo maxX= " + maxX);
        // With a 1000 px width this fires on the 101st point (1010 > 1000), and the oldest point
        // is then removed, keeping 100.
        if (this.points.size() * pointSpacing > maxX) {
            if (baseline == 0) {
                // 取当前点中的最小值作为基线
                for (float i : points) {
                    if (baseline == 0 || baseline > i) {
                        baseline = i;
                    }
                }
            }
            this.points.removeFirst();
        }
        invalidate();
    }

    /**
     * Resetting the baseline makes the next overflow pick a fresh minimum.
     */
    public void clear() {
        points.clear();
        baseline = 0;
        invalidate();
    }
}
