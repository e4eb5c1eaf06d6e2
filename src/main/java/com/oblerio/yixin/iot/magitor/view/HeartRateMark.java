/*
 * Highlights event stretches of a heart-rate series as red path segments on a translucent
 * SurfaceView. drawEvents maps each event's time and duration onto indexes of the rate array. It
 * then traces the rates between those indexes with the same x spacing, 300-bpm scale and
 * mean-centred half-height baseline as HeartRateBack, so marks fall over that curve when both
 * views share size and mean. Each call clears the view and redraws every event on the caller's
 * thread; the surface callbacks do nothing.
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
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.iot.magitor.bean.RhyBlockBean;

import java.util.ArrayList;

public class HeartRateMark extends SurfaceView implements SurfaceHolder.Callback
{
    private final String tag = HeartRateBack.class.getSimpleName() + "TAG";

    private Context context;
    private int viewWidth;
    private int viewHeight;

    private float xStep;  //x轴点间隔
    private float yScale; //1bpm对应的Y轴像素数
    private float midLine = 0; //Y轴中间线

    private SurfaceHolder holder = null;
    private Paint paint; //绘图画笔
    private Path path; //绘图路线
    private Canvas canvas; //绘图

    private int meanHeat = 0;

    public HeartRateMark(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        holder = getHolder();
        holder.addCallback(this);
        // On top and translucent, so only the red marks cover the views beneath.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE); //画笔样式：空心
        paint.setStrokeWidth(DensityUtils.dp2px(this.context, 2.0f)); //画笔粗细：像素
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

    public void drawEvents(RhyBlockBean rb, int[] rates)
    {
        // These early returns happen before any lock, so with no bean, rates or events the earlier
        // marks stay on screen.
        if (rb == null) {
            return;
        }
        if (rates == null) {
            return;
        }
        if (rates.length == 0) {
            return;
        }
        ArrayList<RhyBlockBean.Event> eventList = rb.getEventList();

        if (eventList.size() < 1) {
            return;
        }

        // Matches the rate line's spacing: 61 rates on 600 px give 10 px per index, and 300 bpm
        // fill the height.
        xStep = viewWidth / (float)(rates.length - 1);
        yScale = viewHeight / 300.f;

        try
        {
            canvas = holder.lockCanvas(new Rect(0, 0, viewWidth, viewHeight));
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            int startIndex;
            int endIndex;

            // The path is reset for each event, so separate events are drawn as separate, unjoined
            // segments.
            for (int i = 0; i < eventList.size(); i++) {
                path.reset();

                RhyBlockBean.Event evObj = eventList.get(i);
                // Times are divided by 2500 to give rate indexes, so time 5000 with duration 7500
                // covers indexes 2 to 5. Indexes past the end are clamped to the last rate. If the
                // end falls before the start, the inner loop draws nothing for that event.
                startIndex = Integer.valueOf(evObj.getTime()) / 2500;
                endIndex = (Integer.valueOf(evObj.getTime())  + Integer.valueOf(evObj.getDuration())) / 2500;

                if (startIndex >= rates.length) {
                    startIndex = rates.length - 1;
                }

                if (endIndex >= rates.length) {
                    endIndex = rates.length - 1;
                }

                for (int j = startIndex; j <= endIndex; j++) {
                    // The first index both starts the path and lines to itself, so a one-index
                    // event still yields a path.
                    if (j == startIndex) {
                        path.moveTo(j * xStep, midLine - (rates[j] - meanHeat) * yScale);
                    }

                    // The last rate is pinned to the right edge, so the mark reaches it regardless
                    // of rounding in xStep.
                    if (j == rates.length - 1) {
                        path.lineTo(viewWidth, midLine - (rates[j] - meanHeat) * yScale);
                    } else {
                        path.lineTo(j * xStep, midLine - (rates[j] - meanHeat) * yScale);
                    }
                }

                canvas.drawPath(path, paint);
            }

        }
        catch (Exception e) {
           // A drawing error is logged, and the finally block still posts whatever was already
           // drawn.
           Logger.logError("HeartRateMark", "" + e.getMessage());
        }
        finally
        {
            // A null canvas means lockCanvas locked nothing, so nothing is posted.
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

        // Integer half height, the same baseline the rate line uses.
        midLine = viewHeight / 2;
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
        // Must equal the mean given to the rate line for the marks to overlay its curve.
        this.meanHeat = meanHeat;
    }
}
