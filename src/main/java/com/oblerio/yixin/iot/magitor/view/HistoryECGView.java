/*
 * Draws a page of stored ECG samples as a black line on a see-through SurfaceView that sits above
 * other windows, with gray or red label characters near the bottom for each QRS record.
 * setGridPixel sets the horizontal and vertical pixel scales, and onMeasure sets the baseline, so
 * both should run before drawData uses them. Sideways drags become SeekBar progress changes
 * through seekTo, and the SeekBar is kept in a static field shared by every instance. The surface
 * callbacks are empty, so each drawData call locks and posts the canvas itself.
 */
package com.oblerio.yixin.iot.magitor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;

public class HistoryECGView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Logger Tag
     */
    private final String logTag = "HistoryECGView";
    
    /**
     * Context Object
     */
    private Context context;

    /**
     * SurfaceView Holder Object
     */
    private SurfaceHolder holder;
    
    /**
     * Canvas Object
     */
    private Canvas canvas;

    /**
     * Width and height come from onMeasure and also bound the rectangle that drawData locks.
     */
    private int width;

    private int height;

    /**
     * Pixel size of one grid square; it sets both scales and the stroke width in setGridPixel, and
     * also turns drag distance into progress steps.
     */
    private float gridPixel;

    /**
     * Horizontal pixels per sample and vertical pixels per unit of sample value; both stay zero
     * until setGridPixel is called.
     */
    private float xCoefficient;

    private float yCoefficient;

    /**
     * Y position of value zero, set to 60% of the height in onMeasure, e.g. a 500 px tall view
     * gives 300.
     */
    private int baseline = 0;

    /**
     * Touch position and SeekBar progress saved on ACTION_DOWN, so each move is measured from
     * where the drag began.
     */
    private int touchStartX;

    private int touchStartY;

    private int touchStartProgress;

    /**
     * Static, so setting it on one view changes what every view's seekTo and drag handling act on.
     */
    private static SeekBar seekBar;

    private Path path;

    private Paint linePaint;

    private Paint textPaint;

    private int sampleValue;

    /**
     * A label's type picks its character here at index type minus one.
     */
    private String labelTable = "NLRaVFJASEj/Q~ | sT*D\"=pB^t+u?!{}en xf()r";

    public HistoryECGView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.holder = this.getHolder();
        this.holder.addCallback(this);
        
        this.canvas = new Canvas();
        this.setZOrderOnTop(true);
        this.holder.setFormat(PixelFormat.TRANSLUCENT);
        this.linePaint = new Paint();
        this.linePaint.setColor(Color.BLACK);
        this.linePaint.setStyle(Style.STROKE);
        this.linePaint.setTextSize(DensityUtils.dp2px(this.context, 12.0f));
        this.linePaint.setAlpha(Color.alpha(Color.WHITE));
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND); //笔触圆角
        this.path = new Path();
        
        this.textPaint = new Paint();
        this.textPaint.setStyle(Style.FILL);
        this.textPaint.setTextSize(DensityUtils.dp2px(this.context, 12.0f));
        this.textPaint.setAlpha(Color.alpha(Color.WHITE));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setStrokeJoin(Paint.Join.ROUND); //笔触圆角
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        
        this.width = measuredWidth;
        this.height = measuredHeight;

        this.setMeasuredDimension(measuredWidth, measuredHeight);

        // The baseline depends on the measured height, so it is worked out again on every measure
        // pass.
        this.baseline = (int)(height * 0.6);
    }
    
    private int measureWidth(int measureSpec)
    {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // Without an exact size the view keeps its current size; under AT_MOST the width takes the
        // larger of that and the limit, while measureHeight takes the smaller.
        if (specMode == MeasureSpec.EXACTLY)
        {
            return specSize;
        }
        int preferred = this.getWidth();
        return specMode == MeasureSpec.AT_MOST ? Math.max(preferred, specSize) : preferred;
    }
    
    private int measureHeight(int measureSpec)
    {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY)
        {
            return specSize;
        }
        int preferred = this.getHeight();
        return specMode == MeasureSpec.AT_MOST ? Math.min(preferred, specSize) : preferred;
    }

    /**
     * @param dataX 心电数据
     * @param startIndex 起始数据下标
     * @param dataQRS QRS数据（标签数据）
     */
    public void drawData(short[] dataX, int startIndex, byte[] dataQRS)
    {
        Logger.logDebug(logTag, "DrawDataQRSData = " + (dataQRS == null ? 0 : dataQRS.length / 40));
        Logger.logDebug(logTag, "mGridPixel = bg.mSpace = " + this.gridPixel + ", width = " + this.width + ", height = " + this.height 
        + ", baseline = " + this.baseline + ", mXCoefficient = " + this.xCoefficient + ", mYCoefficient = " + this.yCoefficient
        + ", mStrokeWidth = " + this.gridPixel/4);
        
        if( dataX == null )
        {
            return;
        }
        if( dataX.length <= 0 )
        {
            return;
        }
        
        try
        {
            // lockCanvas may return null if the surface is not ready, which the null check in
            // finally covers.
            this.canvas = this.holder.lockCanvas(new Rect(0, 0, this.width, this.height));
            // Clearing with CLEAR mode wipes the previous page to full transparency before
            // redrawing.
            this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.linePaint.setColor(Color.BLACK);
            
            this.path.reset();
            boolean isFirst = true;
            for(int i = 0; i < dataX.length - 1; i++)
            {
                // Sample i+1 is plotted at x = (i+1) * xCoefficient; with baseline 300 and
                // yCoefficient 0.8, a value of 100 lands at 300 - 100*3.3*0.8 = 36, so positive
                // values go up.
                float value = this.baseline - dataX[i + 1] * 3.3f * this.yCoefficient;
                if( isFirst == true)
                {
                    // The first point also starts the path at x = 0 at that same height, so the
                    // line begins at the left edge.
                    this.path.moveTo(0, value);
                    isFirst = false;
                }
                this.path.lineTo((i + 1 ) * this.xCoefficient, value);
            }
            
            this.canvas.drawPath(this.path, this.linePaint);
            if (dataQRS != null && dataQRS.length > 0)
            {
                int i = 0;
                this.linePaint.setColor(Color.GRAY);
                // each label record is 40 bytes: 4-byte little-endian sample index, then the label type
                while (i < dataQRS.length)
                {
                    int type = dataQRS[i + 4];
                    // Masking each shifted byte stops sign extension, e.g. bytes 0xB0, 0x04, 0, 0
                    // give 1200.
                    this.sampleValue = ((dataQRS[i] & 0xFF) |  ((dataQRS[i + 1] << 8) & 0xFF00) |  
                            ((dataQRS[i + 2] << 16) & 0xFF0000) | ((dataQRS[i + 3] << 24) & 0xFF000000));
                    
                    // Type 1 labels are drawn gray and all other types red, at 95% of the view
                    // height.
                    if (type == 1)
                    {
                        this.textPaint.setColor(Color.GRAY);
                        // The label x comes from its offset within the page, e.g. sample 1200 with
                        // startIndex 1000 and xCoefficient 2 lands at x = 400.
                        this.canvas.drawText(String.valueOf(this.labelTable.charAt(type - 1)), (this.sampleValue - startIndex) * this.xCoefficient, height * 0.95f, this.textPaint);
                    }
                    else
                    {
                        this.textPaint.setColor(Color.RED);
                        this.canvas.drawText(String.valueOf(this.labelTable.charAt(type - 1)), (this.sampleValue - startIndex) * this.xCoefficient, height * 0.95f, this.textPaint);
                    }
                    i += 40;
                }
            }
        }
        catch (Exception e)
        {
            // drawing errors are ignored; the canvas is released below
        }
        finally
        {
            if (canvas != null)
            {
                this.holder.unlockCanvasAndPost(canvas);
            }
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }
    
    /**
     * get View contains Data Count
     */
    public int getViewContainDataCount()
    {
        // With width 1000 and xCoefficient 2 this gives 500 samples per page; before setGridPixel
        // the coefficient is zero, the float division gives infinity, and the cast yields
        // Integer.MAX_VALUE.
        return (int)(this.width / this.xCoefficient);
    }
    
    public float getmGridPixel()
    {
        return gridPixel;
    }
    
    public void setGridPixel(float gridPixel)
    {
        this.gridPixel = gridPixel;
        // With gridPixel 20 the horizontal scale is 2 px per sample, the vertical scale 0.8 px per
        // unit, and the stroke 5 px wide.
        this.xCoefficient = this.gridPixel * 0.1f;
        this.yCoefficient = this.gridPixel * 0.04f;
        Logger.logDebug(logTag, "mGridPixel = " + this.gridPixel + ", mXCoefficient = " + this.xCoefficient + ", mYCoefficient = " + this.yCoefficient);
        this.linePaint.setStrokeWidth(this.gridPixel/4);
    }

    public void setSeekBar(SeekBar seekBar)
    {
        HistoryECGView.seekBar = seekBar;
    }

    public boolean seekTo(int progress)
    {
        // Returns false when no SeekBar has been set, so nothing changes.
        if (seekBar == null)
        {
            return false;
        }
        seekBar.setProgress(progress);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int motionX = (int)event.getX();
        int motionY = (int)event.getY();
        int action = event.getAction();
        switch (action) 
        {
            case MotionEvent.ACTION_DOWN:
                this.touchStartX = motionX;
                this.touchStartY = motionY;
                this.touchStartProgress = seekBar == null ? 0 : seekBar.getProgress();
                break;

            case MotionEvent.ACTION_OUTSIDE:
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        
            case MotionEvent.ACTION_MOVE:
                // Progress moves by ten steps for each grid square dragged and against the finger,
                // e.g. dragging 40 px right with gridPixel 20 lowers the start progress by 20.
                seekTo((int)(this.touchStartProgress - (motionX - this.touchStartX)/this.gridPixel * 10));
                break;
        
            case MotionEvent.ACTION_UP:
                break;

            default:
                break;
        }
        
        // Returning true for every event keeps the move events coming after ACTION_DOWN.
        return true;
    }
}
