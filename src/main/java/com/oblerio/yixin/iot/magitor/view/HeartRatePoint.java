/*
 * Shows one marker dot for the current position in a heart-rate series and turns horizontal drags
 * into progress changes on an attached SeekBar. drawMarker places the dot with the same x spacing,
 * 300-bpm scale and mean-centred half-height baseline as the other rate views. onTouchEvent turns
 * the drag distance from the touch-down point into progress using the grid size from setGridPixel,
 * then applies it through seekTo. Drawing runs on the caller's thread, and the surface callbacks
 * do nothing.
 */
package com.oblerio.yixin.iot.magitor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.oblerio.yixin.common.utils.DensityUtils;

public class HeartRatePoint extends SurfaceView implements SurfaceHolder.Callback
{
    private Context context;
    private int viewWidth;
    private int viewHeight;

    private float xStep;  //x轴点间隔

    private float yScale; //1bpm对应的Y轴像素数
    private float midLine = 0; //Y轴中间线

    private SurfaceHolder holder = null;

    private Paint paint; //绘图画笔
    private Canvas canvas; //绘图

    private int meanHeat = 0;                       //均值心率

    /**
     * Pixels per grid cell; a drag of one cell moves progress by 100.
     */
    private float pixelsPerUnit;
    /**
     * Touch x and progress captured at ACTION_DOWN. Each move is measured against them, not
     * against the previous move.
     */
    private int lastTouchX = 0;
    private int lastProgress = 0;

    private SeekBar seekBar;

    public HeartRatePoint(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE); //画笔样式：空心
        paint.setStrokeWidth(DensityUtils.dp2px(this.context, 3.0f)); //画笔粗细：像素
        paint.setAlpha(255); //画笔s透明度：255

        paint.setAntiAlias(true); //抗锯齿
        paint.setStrokeJoin(Paint.Join.ROUND);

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
                result = Math.max(result, specSize);
            }
        }
        return result;
    }

    public void drawMarker(int total, int index, int rate) {
        // An index at or past total draws nothing and leaves the previous marker on screen.
        if (index < total)
        {
            // Total 101 on a 1000 px view gives a 10 px step, so index 60 lands at x 600. For
            // total 1 the step is infinite, but only the last branch runs, and it does not use the
            // step.
            xStep = viewWidth / (float) (total - 1);
            yScale = viewHeight / 300.f;

            try
            {
                canvas = holder.lockCanvas(new Rect(0, 0, viewWidth, viewHeight));
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // Points in the first half are nudged 3 dp right so the 1.5 dp dot is not cut off
                // at the left edge; index 0 sits at 3 dp.
                if (index < total / 2)
                {
                    canvas.drawCircle(xStep * index + DensityUtils.dp2px(context, 3.0f),
                            midLine - yScale * (rate - meanHeat),
                            DensityUtils.dp2px(context, 1.5f),
                            paint);
                }
                else if (index >= total / 2 && index < total - 1)
                {
                    canvas.drawCircle(xStep * index,
                            midLine - yScale * (rate - meanHeat),
                            DensityUtils.dp2px(context, 1.5f),
                            paint);
                }
                else
                {
                    // The final index is drawn 3 dp inside the right edge for the same reason.
                    canvas.drawCircle(viewWidth - DensityUtils.dp2px(context, 3.0f),
                            midLine - yScale * (rate - meanHeat),
                            DensityUtils.dp2px(context, 1.5f),
                            paint);
                }
            }
            catch (Exception e)
            {

            }
            finally
            {
                // A null canvas means lockCanvas failed, and the swallowed exception left nothing
                // to post.
                if (canvas != null)
                {
                    holder.unlockCanvasAndPost(canvas);
                }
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

        //Y轴基线在视图中心处
        midLine = viewHeight/2;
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentX = (int) event.getX();
        event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = currentX;
                // seekBar must already be set here, since its progress is read directly.
                lastProgress = seekBar.getProgress();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = currentX - lastTouchX;
                // 将拖动距离按格子像素换算为进度变化
                float progressChange = deltaX / pixelsPerUnit * 100;
                // With gridPixel 20, a 50 px drag gives a change of 250; a leftward drag gives a
                // negative change.
                int newProgress = (int) (lastProgress + progressChange);
                seekTo(newProgress);
                break;
        }
        // Returning true claims the gesture so move events keep arriving; other actions, such as
        // ACTION_UP, change nothing.
        return true;
    }

    public void setGridPixel(float gridPixel) {
        this.pixelsPerUnit = gridPixel;
    }

    public void setMeanHeat(int meanHeat) {
        // The rate drawn on the middle line; it should match the other rate views so the dot sits
        // on their curve.
        this.meanHeat = meanHeat;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    /**
     * SeekBar keeps the value within its own range. Returns false when no bar is attached, and a
     * drag then has no effect.
     */
    public boolean seekTo(int position) {
        if (seekBar != null) {
            seekBar.setProgress(position);
            return true;
        }

        return false;
    }
}
