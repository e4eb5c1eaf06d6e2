/*
 * Draws a whole heart-rate series as one polyline across a translucent SurfaceView, redrawn from
 * scratch on each drawRateLine call on the caller's thread. Rates are centred on the value from
 * setMeanHeat, so the mean sits at half the view height and 300 bpm spans the full height. The
 * sizes from onMeasure must be in place before drawing. The surface callbacks do nothing, so
 * drawing happens only when the caller asks.
 */
package com.oblerio.yixin.iot.magitor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblerio.yixin.common.utils.DensityUtils;

public class HeartRateBack extends SurfaceView implements SurfaceHolder.Callback
{
    private Context context;
    private int viewWidth;
    private int viewHeight;

    private float xStep;  //x轴点间隔

    private float yScale; //1bpm对应的Y轴像素数
    private float midLine = 0; //Y轴基线

    private SurfaceHolder holder = null;

    private Paint paint; //绘图画笔
    private Path path; //绘图路线
    private Canvas canvas; //绘图

    private int spareK = 0;
    private int meanHeat = 0;

    private int spareM = 0;

    public HeartRateBack(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        holder = getHolder();
        holder.addCallback(this);
        // On top and translucent, so the cleared background shows the views beneath.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);

        paint = new Paint();
        paint.setColor(Color.parseColor("#4A708B")); //#4A708B
        paint.setStyle(Paint.Style.STROKE); //画笔样式：空心
        paint.setStrokeWidth(DensityUtils.dp2px(this.context, 1.0f)); //画笔粗细：像素
        paint.setAlpha(255); //画笔s透明度：255

        paint.setAntiAlias(true); //抗锯齿
        paint.setStrokeJoin(Paint.Join.ROUND);

        path = new Path();
        canvas = new Canvas();
    }

    /**
     * 确定view高度
     */
    private int measureHeight(int heightMeasureSpec)
    {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int result = 0;
        int childHeight = getHeight();
        // EXACTLY uses the spec size, AT_MOST caps the current height, and otherwise the current
        // height stays.
        if (specMode == MeasureSpec.EXACTLY)
        {
            // Must
            result = specSize;
        } else
        {
            result = childHeight;
            if (specMode == MeasureSpec.AT_MOST)
            {
                // Can't be bigger than...
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 确定view宽度
     */
    private int measureWidth(int widthMeasureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int childWidth = getWidth();
        if (specMode == MeasureSpec.EXACTLY)
        {
            // Must
            result = specSize;
        }
        else
        {
            result = childWidth;
            if (specMode == MeasureSpec.AT_MOST) {
                // Under AT_MOST this takes the larger of the current width and the spec size.
                result = Math.max(result, specSize);
            }
        }
        return result;
    }

    public void drawRateLine(int[] rate) {
        if (rate == null) {
            return;
        }
        if (rate.length <= 0) {
            return;
        }

        // Spreads the points so the first is at the left and the last at the right edge: 61 rates
        // on 600 px give a 10 px step. With one rate the step is infinite but unused, since that
        // point takes the last-point branch.
        xStep = viewWidth / (float)(rate.length - 1);
        // 300 bpm fill the height; at 600 px one bpm is 2 px.
        yScale = viewHeight / 300.f;

        try {
            // The whole view is locked and cleared, so each call replaces the previous curve.
            canvas = holder.lockCanvas(new Rect(0, 0, viewWidth, viewHeight));

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            path.reset();

            float y;
            boolean isStart = true;
            for (int i = 0; i < rate.length; i++) {
                // Height 600, mean 70 and rate 80 give 300 - 10 * 2 = 280, above the middle; rates
                // below the mean fall below it. The half height uses integer division.
                y = viewHeight/2 - (rate[i] - meanHeat) * yScale;
                if (isStart) {
                    // The path starts at x 0 without padding, then the first lineTo reaches the
                    // padded first point.
                    path.moveTo(0.f, y);
                    isStart = false;
                }

                if (i < rate.length - 1) {
                    path.lineTo(i * xStep + getPaddingLeft(), y);
                } else {
                    // The last point is pinned to the right edge plus padding, so the line reaches
                    // it regardless of rounding in xStep.
                    path.lineTo(viewWidth + getPaddingLeft(), y);
                }
            }

            canvas.drawPath(path, paint);
        } catch (Exception e) {

        }
        finally
        {
            // If lockCanvas returned null, drawing threw, the exception was swallowed and nothing
            // is posted.
            if (canvas != null)
            {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        viewWidth = width;
        viewHeight = height;

        setMeasuredDimension(width, height);

        //Y轴基线在视图80%高度处
        midLine = (float)(viewHeight * 0.8);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public void setMeanHeat(int meanHeat) {
        // Call before drawRateLine; this rate is drawn at mid-height.
        this.meanHeat = meanHeat;
    }
}
