/*
 * Draws the animated underwater backdrop behind the lost-fish game on a surface: a horizontal blue
 * gradient, fixed back and front scenery, and, while animation is on, one fish swimming right to
 * left, rising bubbles and two looping water-grass sequences. prepareBitmaps loads every image
 * once and seeds the first fish and bubbles, and start refuses to run before that. Each drawCanvas
 * call paints one frame and advances the fish, bubbles and grass. setAnimStart switches between
 * this moving scene and a still one that shows only the first grass frames.
 */
package com.oblerio.yixin.game.lostfish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.game.AbsGameBackgroundView;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class LostFishBackgroundView extends AbsGameBackgroundView {
	private boolean isAnimStart = false;
	private int mFrameIndex;
	private Bitmap mSmallFishBitmap;
	private Bitmap mBigFishBitmap;
	private Bitmap mCurrentFishBitmap;
	private Bitmap mYugeLogoBitmap;
	private float mFishStartX = 0;
	private float mFishStartY = 0;
	private float mFishSpeed = 0.2f;

	// 背景前景布局参数
	private Paint mPaint;
	private Bitmap mBackgroundBitmap;
	private Bitmap mForegroundBitmap;
	private List<Bitmap> mFishes = new ArrayList<Bitmap>();
	private List<FishAnim> mFishAnims = new ArrayList<FishAnim>();
	private Bitmap[] mWaterGrass;
	private Bitmap[] mWaterGrass2;
	private int mGrassIndex = 0;

	public LostFishBackgroundView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LostFishBackgroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		setKeepScreenOn(true);

		// Field initializers such as mBubblePaint and mBackgroundPaint run before the constructor
		// body, so they already exist here although they are declared further down.
		mBubblePaint.setColor(0x99ffffff);

		LinearGradient shader = new LinearGradient(0, 0,
				DensityUtils.getScreenWidth(getContext()), 0, new int[] {
						0xFF0054E6, 0xFF19B8FB }, new float[] { 0, 1 },
				Shader.TileMode.CLAMP);
		mBackgroundPaint.setShader(shader);
	}

	/** 泡泡画笔 */
	private Paint mBubblePaint = new Paint();

	/** 画布填充颜色 */
	private Paint mBackgroundPaint = new Paint();

	/** 整个画布框 */
	private Canvas mCanvas;

	@Override
	protected void drawCanvas() {
		try {
			// The frame counter only paces the grass animation; setAnimStart resets it to zero.
			mFrameIndex++;
			mCanvas = mHolder.lockCanvas();
			// lockCanvas returns null when the surface is unavailable, and the finally block then
			// skips unlocking.
			if (mCanvas == null) {
				return;
			}
			mCanvas.drawPaint(mBackgroundPaint);
			// The back scenery is anchored to the bottom-left corner and the front scenery to the
			// bottom-right, each at its own bitmap size.
			if (mBackgroundBitmap != null) {
				mCanvas.drawBitmap(mBackgroundBitmap, 0, getHeight()
						- mBackgroundBitmap.getHeight(), null);
			}
			if (mForegroundBitmap != null) {
				mCanvas.drawBitmap(mForegroundBitmap, getWidth()
						- mForegroundBitmap.getWidth(), getHeight()
						- mForegroundBitmap.getHeight(), null);
			}
			if (isAnimStart) {
				mCanvas.drawBitmap(mCurrentFishBitmap, mFishStartX,
						mFishStartY, mPaint);
				// The fish moves mFishSpeed pixels left per frame; once its right edge passes x =
				// 0 it reappears at the right edge with a new random fish, height and speed.
				mFishStartX -= mFishSpeed;
				if (mFishStartX < 0 - mCurrentFishBitmap.getWidth()) {
					mFishStartX = getWidth();
					randomParams();
				}
				Logger.logDebug("LostFishBackgroundView",
						"bubble size = " + mBubbles.size());
				for (Bubble bubble : mBubbles) {
					Logger.logDebug("LostFishBackgroundView", bubble.toString());
					// Bubbles without a bitmap are drawn as circles in the translucent white
					// bubble paint; bitmap bubbles use their centre fields as the top-left corner.
					if (bubble.bitmap == null) {
						mCanvas.drawCircle(bubble.centerX, bubble.centerY,
								bubble.radius, mBubblePaint);
					} else {
						mCanvas.drawBitmap(bubble.bitmap, bubble.centerX,
								bubble.centerY, null);
					}
				}
				bubbleStepOn();
				mCanvas.drawBitmap(mWaterGrass[mGrassIndex % mWaterGrass.length], 0, getHeight() - mWaterGrass[0].getHeight() + DensityUtils.dp2px(getContext(), 8), null);
				mCanvas.drawBitmap(mWaterGrass2[mGrassIndex % mWaterGrass2.length], getWidth() - mForegroundBitmap.getWidth() - DensityUtils.dp2px(getContext(), 50), getHeight() - mWaterGrass2[0].getHeight(), null);
				// Grass advances one image every sixth frame and the modulo wraps through the 13
				// images, so a full cycle takes 78 frames.
				if (mFrameIndex % 6 == 0) {
					mGrassIndex++;
				}
			} else {
				// With animation off only the first grass images are shown, at the same positions
				// as the animated ones.
				mCanvas.drawBitmap(mWaterGrass[0], 0, getHeight() - mWaterGrass[0].getHeight() + DensityUtils.dp2px(getContext(), 8), null);
				mCanvas.drawBitmap(mWaterGrass2[0], getWidth() - mForegroundBitmap.getWidth() - DensityUtils.dp2px(getContext(), 50), getHeight() - mWaterGrass2[0].getHeight(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCanvas != null) {
				mHolder.unlockCanvasAndPost(mCanvas);
			}
		}
	}

	/** 泡泡集合 */
	private List<Bubble> mBubbles = Collections
			.synchronizedList(new ArrayList<Bubble>());

	private boolean isResPrepareOk = false;

	private static final int BUBBLE_MAX_COUNT = 8;
	private static final int BUBBLE_MIN_COUNT = 4;

	@Override
	public void prepareBitmaps() {
		if (isResPrepareOk) {
			return;
		}
		String moduleName = YugeGame.LOST_FISH.getModuleName();
		mBackgroundBitmap = GameUtil.getBitmapFromResPath(moduleName,
				"ic_lost_fish_bg_back.png");
		mForegroundBitmap = GameUtil.getBitmapFromResPath(moduleName,
				"ic_lost_fish_bg_front.png");
		mSmallFishBitmap = GameUtil.getBitmapFromResPath(moduleName,
				"ic_lost_fish_bg_small_fish.png");
		mBigFishBitmap = GameUtil.getBitmapFromResPath(moduleName,
				"ic_lost_fish_bg_big_fish.png");
		mYugeLogoBitmap = BitmapUtils.extractBitmap(getResources().getDrawable(
				R.drawable.ic_game_yuge_blue));
		mFishes.add(mSmallFishBitmap);
		mFishes.add(mBigFishBitmap);

		// Each grass strip has 13 images with suffixes 1 to 13, stored at index i - 1.
		mWaterGrass = new Bitmap[13];
		for(int i = 1; i <= 13; i++) {
			String file = String.format("ic_lost_water_grass_%d.png", i);
			Bitmap bitmap = GameUtil.getBitmapFromResPath(moduleName, file);
			mWaterGrass[i - 1] = bitmap;
		}
		mWaterGrass2 = new Bitmap[13];
		for(int i = 1; i <= 13; i++) {
			String file = String.format("ic_lost_water_grass_2_%d.png", i);
			Bitmap bitmap = GameUtil.getBitmapFromResPath(moduleName, file);
			mWaterGrass2[i - 1] = bitmap;
		}
		
		// Seeding needs the background and fish bitmaps loaded above and, through randomParams,
		// the view's height.
		randomParams();
		randomBubbles();

		isResPrepareOk = true;
	}

	private void randomParams() {
		int index = new Random().nextInt(mFishes.size());
		mCurrentFishBitmap = mFishes.get(index);
		// The fish's top edge falls at a random offset from the top of the back scenery. For a 600
		// px scenery and a 50 px fish the offset is 0 to 399. nextInt rejects a non-positive
		// bound, so the scenery must be taller than four fish heights. Speed is 2 or 3 pixels per
		// frame.
		mFishStartY = (getHeight() - mBackgroundBitmap.getHeight())
				+ new Random().nextInt(mBackgroundBitmap.getHeight()
						- mCurrentFishBitmap.getHeight() * 4);
		mFishSpeed = 2 + new Random().nextInt(2);
	}

	private void randomBubbles() {
		mBubbles.clear();

		// The random part is 0 to 3, so this produces 4 to 7 bubbles.
		int bubbleSize = 4 + new Random().nextInt(BUBBLE_MIN_COUNT);
		for (int i = 0; i < bubbleSize; i++) {
			Bubble bubble = randomABubble();
			mBubbles.add(bubble);
		}
	}

	private Bubble randomABubble() {
		int screenWidth = DensityUtils.getScreenWidth(YixinApplication.instance);
		int screenHeight = DensityUtils
				.getScreenHeight(YixinApplication.instance);
		Bubble bubble = new Bubble();
		// Radius is 6 to 15 and the rise step is 1 to 3 pixels. Each bubble starts at the bottom
		// of the screen with x in 20 to screenWidth - 21, so the screen must be wider than 40 px.
		bubble.radius = 6 + new Random().nextInt(10);
		bubble.step = 1 + new Random().nextInt(3);
		bubble.centerY = screenHeight;
		bubble.centerX = 20 + new Random().nextInt(screenWidth - 40);
		bubble.bitmap = getRandomYugeLogoBitmap();
		return bubble;
	}

	private class Bubble {
		int radius;
		int centerX;
		int centerY;
		int step;
		Bitmap bitmap;

		@Override
		public String toString() {
			return "radius = " + radius + ", startX = " + centerX
					+ ", startY = " + centerY + ", step = " + step;
		}
	}

	private class FishAnim {
		int startX;
		int startY;
		int speed;
		Bitmap fishBitmap;
	}

	@Override
	protected Bitmap getYugeLogoBitmap() {
		return mYugeLogoBitmap;
	}

	private synchronized void bubbleStepOn() {
		int stopPoint = DensityUtils.dp2px(YixinApplication.instance, 70);
		for (Iterator<Bubble> iterator = mBubbles.iterator(); iterator
				.hasNext();) {
			Bubble bubble = iterator.next();
			// Bubbles higher than 70 dp from the top are removed, and the rest rise by their step.
			if (bubble.centerY < stopPoint) {
				iterator.remove();
				continue;
			}
			bubble.centerY -= bubble.step;
		}

		// When four or fewer remain, zero to three new bubbles are added at the bottom.
		if (mBubbles.size() <= 4) {
			int addCount = new Random().nextInt(4);
			for (int i = 0; i < addCount; i++) {
				Bubble bubble = randomABubble();
				mBubbles.add(bubble);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set before handing over to the base class so the first fish starts at the right edge.
		mFishStartX = getWidth();
		super.surfaceCreated(holder);
	}

	@Override
	public synchronized void start() {
		if (!isResPrepareOk) {
			return;
		}
		super.start();
	}

	public void setAnimStart(boolean isAnimStart) {
		mFrameIndex = 0;
		this.isAnimStart = isAnimStart;
	}
}
