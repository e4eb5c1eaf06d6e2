/*
 * Plots a scrolling ECG trace on a translucent SurfaceView from a background thread. Callers set
 * the scale with setGridPixel, then pass sample arrays through setEcgData, which raises a flag
 * that DrawThread polls. drawEcgWave draws each batch as line segments that continue from where
 * the last batch ended and wrap to the left at the right border. Pen state (currentX, lastY,
 * isFirstPoint) is shared by the caller's thread and the draw thread and persists across batches
 * until reset. onMeasure must have run first so the width, height and half-height baseline are
 * known.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblerio.yixin.common.utils.Logger;

public class ECGDrawSurface extends SurfaceView implements SurfaceHolder.Callback
{
	
	private int viewWidth;
	private int viewHeight;
	
	private double[] ecgData;
	
	private float xScale;
	private float yScale;
	
	/**
	 * currentX is where the next segment starts. It survives between batches so consecutive arrays
	 * join into one trace; nextX is the segment's end point.
	 */
	private float nextX = 0.0f;
	private float currentX = 0.0f;
	
	private int currentY = 0;
	private int lastY = 0;
	
	/**
	 * Set by setEcgData and cleared by the draw thread before drawing, so each array is drawn
	 * once.
	 */
	private boolean hasNewData = false;
	private boolean isFirstPoint = true;
	
	private float gridPixel;
	
	private Canvas canvas = null;
	
	private SurfaceHolder holder = null;
	
	private Paint paint = new Paint();
	
	private DrawThread drawThread = null;

	private int baseLine = 0;
	
	public ECGDrawSurface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		// Drawn on top with a translucent format, so the CLEAR fills below show what lies behind
		// the view.
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		setKeepScreenOn(true);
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
		// EXACTLY takes the spec size and AT_MOST caps the current height at the spec. Otherwise
		// the current height stays, which is 0 before the first layout.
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
		} else
		{
			result = childWidth;
			if (specMode == MeasureSpec.AT_MOST)
			{
				// Under AT_MOST the width is the larger of the current width and the spec size.
				result = Math.max(result, specSize);
			}
		}
		return result;
	}
	
	public void reset()
	{
		// The pen goes back to the left edge with no previous point, so the next batch starts a
		// fresh trace instead of joining the old one.
		currentY = 0;
		nextX = 0.0f;
		currentX = 0.0f;
		lastY = 0;
		isFirstPoint = true;
		
		if(ecgData != null)
		{
			ecgData = new double[0];
		}
	}
	
	protected void drawEcgWave(SurfaceHolder surfaceHolder) throws InterruptedException
	{
		// A local copy, so a setEcgData call during drawing cannot swap the array between the
		// bounds calculation and the loop.
		final double[] ecgData = this.ecgData;
		Logger.logDebug( "ECGDrawSurface.TAG", "mGridPixel = " + gridPixel
				+ ", topBaseLine = " + baseLine
				+ ", mHeight = " + viewHeight
				+ ", mWidth = " + viewWidth
				+ ", mXCoefficient = " + xScale
				+ ", mYCoefficient = " + yScale
				+ ", EcgData.length = " + ecgData.length
		);
		
		// Only a strip starting at the pen is locked and cleared: the batch width plus 20 x steps,
		// so the trace to the left stays visible and old trace just ahead is wiped. With xScale 2,
		// 100 samples and currentX 300, the strip runs from 300 to 540, plus padding.
		canvas = surfaceHolder.lockCanvas(
				new Rect(
						(int)(currentX + getPaddingLeft()),
						0,
						(int)((currentX + ecgData.length*xScale + getPaddingLeft() + xScale * 20)),
						viewHeight
				)
		);
		
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //清空
		
		// Every second sample is plotted and x advances two steps each time, so 100 samples span
		// 200 px at xScale 2.
		for(int i=0; i<ecgData.length; i+=2)
		{
			// With yScale 0.8 and baseLine 200, a sample of 0.5 gives y 140 and screen y 200 - 112
			// = 88. A sample of 1.0 gives -24, which is out of the view and is drawn at the
			// baseline.
			int y = (int) (ecgData[i] * 280);
			
			nextX = currentX + 2 * xScale;
			
			currentY = (int) (baseLine - y * yScale);
			if (currentY > viewHeight || currentY <= 0) {
				currentY = baseLine;
			}
			// The very first point only seeds lastY; no segment is drawn and x does not advance.
			if (isFirstPoint)
			{
				isFirstPoint = false;
				lastY = currentY;
			}
			else
			{
				// At the right edge the current strip is posted and a new strip is locked at the
				// left, sized for the remaining samples, so the sweep restarts from x 0.
				if (nextX >= viewWidth)
				{
					// 到达右边界后从左侧重新开始绘制
					nextX = xScale;
					currentX = 0.0f;
					
					surfaceHolder.unlockCanvasAndPost(canvas);
					
					canvas = surfaceHolder.lockCanvas(
							new Rect(
									(int) (currentX + getPaddingLeft()),
									0,
									(int) ((currentX + ((ecgData.length - i - 1)* xScale) + getPaddingLeft() + 20)),
									viewHeight
							)
					);
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //清空
					
				}
				
				canvas.drawLine(currentX, (float) lastY, nextX, (float) currentY, paint);//drawLine(float startX, float startY, float stopX, float stopY, Paint paint)
				
				currentX = nextX;
				lastY = currentY;
				
				
			}
		}
		
		surfaceHolder.unlockCanvasAndPost(canvas);
	}
	
	public void setEcgData(double[] data)
	{
		ecgData = data;
		hasNewData = true;
	}

	public void clearSurface()
	{
		if(holder!= null)
		{
			canvas = holder.lockCanvas(new Rect(getPaddingLeft(), 0, viewWidth+getPaddingLeft(), viewHeight));
			if(canvas != null)
			{
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); //clear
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
		
		baseLine = (int) (viewHeight*0.5);
	}
	
	public void setGridPixel(float pixel)
	{
		gridPixel = pixel;
		// One x step is a tenth of a grid cell and one y unit is 0.04 of a cell. For gridPixel 20
		// that means 2 px per sample, 0.8 px per unit and a 5 px stroke.
		xScale = 0.1f * gridPixel;
		
		yScale = 0.04f * gridPixel;
		
		paint.setStrokeWidth(gridPixel/4.0f);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		//start draw thread
		drawThread = new DrawThread(this.holder);
		// A freshly built thread is never alive, so it is always started here.
		if(!drawThread.isAlive())
		{
			drawThread.setName("drawThread");
			drawThread.setRunning(true);
			drawThread.start();
		}
		
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		
		paint.setAntiAlias(true); //抗锯齿
		paint.setDither(true);  //防抖动
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setAlpha(255);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Stopping and joining means the thread has finished before the surface is released.
		if(drawThread != null)
		{
			drawThread.requestStop();
			
			try
			{
				//wait
				drawThread.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		// isFirstPoint stays false, so once drawing resumes the first new point joins from the
		// stored lastY unless reset is called.
		isFirstPoint = false;
	}
	
	public class DrawThread extends Thread
	{
		private SurfaceHolder holder = null;
		private volatile boolean running ;
		
		public DrawThread(SurfaceHolder holder)
		{
			this.holder = holder;
			running = true;
		}
		
		public void requestStop()
		{
			running = false;
		}
		
		@Override
		public void run()
		{
			// A placeholder canvas, so the null check below passes until drawEcgWave assigns the
			// result of lockCanvas. If that result is null, the next batch ends the loop.
			canvas = new Canvas();
			
			// Loops without sleeping, polling hasNewData until requestStop clears running.
			while (running)
			{
				if(hasNewData)
				{
					hasNewData = false;
					if (canvas != null)
					{
						try
						{
							
							synchronized (holder)
							{
								drawEcgWave(holder);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
					} else
					{
						break;
					}
				}
				
			}
		}
		
		public void setRunning(boolean running)
		{
			this.running = running;
		}
	}
	
}
