/*
 * Draws a game's background on a SurfaceView from its own thread, which calls the subclass's
 * drawCanvas over and over until cancelled. The thread starts when the surface is created, or when
 * the activity calls start after the bitmaps are ready, but only once a surface exists. destroy,
 * which also runs when the surface goes away, raises the cancel flag and drops the thread.
 * getRandomYugeLogoBitmap gives subclasses an occasional, randomly scaled logo.
 */
package com.oblerio.yixin.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblerio.yixin.common.utils.BitmapUtils;

import java.util.Random;

/**
 * 游戏中后台背景绘制基类
 *
 */
public abstract class AbsGameBackgroundView extends SurfaceView implements
		SurfaceHolder.Callback,Runnable {

	protected SurfaceHolder mHolder;
	protected Thread mThread;
	/**
	 * Volatile because the UI thread writes it and the drawing thread reads it on every loop.
	 */
	private volatile boolean isCancel = false;
	protected boolean hasSurface = false;
	
	public AbsGameBackgroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsGameBackgroundView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init();
	}
	
	private void init(){
		mHolder = getHolder();
		mHolder.addCallback(this);// 设置回调
		mHolder.setFormat(PixelFormat.TRANSLUCENT);// 注册控制背景透明度
		setKeepScreenOn(true);
	}
	
	private void draw(){
		// There is no delay between frames, so any pacing must come from drawCanvas.
		while(!isCancel){
			drawCanvas();
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		isCancel = false;
		start();
	}
	
	/**
	 * Synchronized, and guarded by isAlive, because both surfaceCreated and the activity call it
	 * and a thread cannot be started twice. destroy sets mThread to null, so a later start builds
	 * a fresh thread.
	 */
	public synchronized void start(){
		if(hasSurface){
			if(mThread == null){
				mThread = new Thread(this);
			}
			// A background drawable on a SurfaceView is drawn over the surface, so it is cleared
			// before drawing begins.
			setBackgroundDrawable(null);
			if(mThread.isAlive() == false){
				mThread.start();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		destroy();
	}

	public void destroy(){
		try{
			isCancel = true;
			if(mThread != null){
				mThread.interrupt();
			}
			mThread = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		draw();
	}
	
	/**
	 * 重写该方法进行绘制
	 */
	protected abstract void drawCanvas();

	/**
	 * 获取游戏Logo位图
	 * @return
     */
	protected abstract Bitmap getYugeLogoBitmap();

	/**
	 * 获取随机Logo位图
	 * @return
     */
	public Bitmap getRandomYugeLogoBitmap(){

		Random logoRandom = new Random();
		// Only index 0 of five is true, so a logo is returned about one time in five. The scale is
		// 0.5 plus nextInt(4)/10, which is 0.5, 0.6, 0.7 or 0.8. Otherwise, or when no logo bitmap
		// exists, the result is null.
		int logoIndex = logoRandom.nextInt(5);
		boolean[] flag = new boolean[]{
				true,
				false,
				false,
				false,
				false,
		};

		// 是否显示Logo
		boolean isShowYugeLogo = flag[logoIndex];
		if (isShowYugeLogo){//是否绘制Logo图标
			Random percentRandom = new Random();
			float percent = 0.5f + percentRandom.nextInt(4) / 10f;

			Bitmap bitmap =  getYugeLogoBitmap();
			if (bitmap != null){
				return BitmapUtils.scaleBitmapByRatio(bitmap,percent,true);
			}
		}
		return null;
	}


	/**
	 * 预加载资源
	 */
	public void prepareBitmaps(){
		
	}
}
