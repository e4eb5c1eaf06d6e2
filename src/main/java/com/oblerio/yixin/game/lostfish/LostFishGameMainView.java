/*
 * Runs the lost-fish round itself. A level supplies groups of fish drawn around an anchor point,
 * the player swipes the direction the target fish faces, and the view shows a right, double or
 * wrong marker on the target before dealing the next group. The touch listener updates a shared
 * streak counter and result flag that onDraw, the score and the result text all read. Five
 * consecutive right answers start a multiplier and a wrong one resets the streak. clearScreen
 * drops the level so no fish are drawn until setGameLevel supplies another.
 */
package com.oblerio.yixin.game.lostfish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.game.AbsGameMainView;
import com.oblerio.yixin.game.AbsGameTouchEventView;
import com.oblerio.yixin.game.GameSound;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.lostfish.interfaces.AbsLostFishLevel;
import com.oblerio.yixin.game.lostfish.interfaces.GameDirection;
import com.oblerio.yixin.game.model.LostFish;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LostFishGameMainView extends AbsGameMainView {
	private static final String TAG = "LostFishGameMainView";
	
	private AbsLostFishLevel mLostFishLevel;
	private List<LostFish> mRandomFishes;
	private Point mRandomStartPoint;
	
	/**
	 * Fish images are keyed by facing direction, and result markers by "right", "double" and
	 * "wrong".
	 */
	private Map<GameDirection, Bitmap> mFishBitmaps = new HashMap<GameDirection, Bitmap>();
	private Paint mPaint = new Paint();
	private Paint mTextPaint = new Paint();

	private Map<String, Bitmap> mResultMap = new HashMap<String, Bitmap>();
	
	public LostFishGameMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI();
		mPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.WHITE);
		int textSize = DensityUtils.dp2px(getContext(), 20);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(textSize);
	}

	private void setupUI() {
		setOnGameTouchEventListener(new LostFishTouchEventListener());
		prepareBitmaps();
	}

	private void prepareBitmaps() {
		// One image is loaded for each GameDirection constant, and images that fail to load are
		// not mapped.
		GameDirection[] directions = GameDirection.class.getEnumConstants();
		String moduleName = YugeGame.LOST_FISH.getModuleName();
		for (GameDirection direction : directions) {
			Bitmap bitmap = GameUtil.getBitmapFromResPath(moduleName, direction.getResId());
			if (bitmap != null) {
				mFishBitmaps .put(direction, bitmap);
			}
		}
		
		Bitmap resultRight = GameUtil.getBitmapFromResPath(moduleName, "ic_lost_fish_target_right.png");
		mResultMap.put("right", resultRight);
		Bitmap resultDouble = GameUtil.getBitmapFromResPath(moduleName, "ic_lost_fish_target_double.png");
		mResultMap.put("double", resultDouble);
		Bitmap resultWrong = GameUtil.getBitmapFromResPath(moduleName, "ic_lost_fish_target_wrong.png");
		mResultMap.put("wrong", resultWrong);
		
	}

	public void setGameLevel(AbsLostFishLevel level) {
		mLostFishLevel = level;
		if (mLostFishLevel != null) {
			mRandomFishes = mLostFishLevel.getFishes();
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLostFishLevel == null) {
			return;
		}
		if (mRandomFishes == null || mRandomFishes.isEmpty()) {
			return;
		}
		// Until the first delayed refresh picks a random anchor, fish are laid out around the
		// view's centre.
		if (mRandomStartPoint == null) {
			mRandomStartPoint = new Point(getWidth() / 2, getHeight() / 2);
		}
		for (int i = 0; i < mRandomFishes.size(); i++) {
			LostFish fish = mRandomFishes.get(i);
			Point point = fish.getDrawPoint();
			Bitmap bitmap = mFishBitmaps.get(fish.getDirection());
			// While a result is showing, the target fish is replaced by the marker centred on its
			// rect; other fish draw at the anchor plus their draw point.
			if (fish.isTarget() && isDrawResult) {
				Rect rect = fish.getRect();
				int topx = rect.centerX();
				int topy = rect.centerY();
				Bitmap bitmapByCount = getResultBitmapByCount();
				if (bitmapByCount != null) {
					int w = bitmapByCount.getWidth();
					int h = bitmapByCount.getHeight();
					canvas.drawBitmap(bitmapByCount, mRandomStartPoint.x + topx - (w / 2), mRandomStartPoint.y + topy - h / 2, mPaint);
					String text = getResultTextByCount();
					if (!TextUtils.isEmpty(text)) {
						Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
						// Subtracting half the font top, which is negative, and half the bottom
						// centres the text on the rect: with top -20 and bottom 6 the baseline is
						// centre + 10 - 3 = centre + 7.
						int baseline = (int) (rect.centerY() - fontMetrics.top/2 - fontMetrics.bottom/2);
						canvas.drawText(text, mRandomStartPoint.x + topx, mRandomStartPoint.y + baseline, mTextPaint);
					}
				}
				// After AGAIN_DELAY (200 ms) the marker is cleared and the next fish group is
				// drawn around a new random anchor.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						isDrawResult = false;
						// clearScreen may have dropped the level since; setGameLevel deals the next group.
						if (mLostFishLevel == null) {
							return;
						}
						mRandomFishes = mLostFishLevel.getFishes();
						mRandomStartPoint = createRandomScreenPoint();
						invalidate();
					}
				}, AGAIN_DELAY);
			} else {
				canvas.drawBitmap(bitmap, mRandomStartPoint.x + point.x, mRandomStartPoint.y + point.y, mPaint);
			}
		}
	}

	private void drawOuterRect(Canvas canvas, LostFish fish) {
		Rect maxSize = mRandomFishes.get(0).getMaxSize();
		int centerLeftX = mRandomStartPoint.x + maxSize.centerX();
		int centerLeftY = mRandomStartPoint.y + maxSize.centerY();
		Logger.logDebug(TAG, "max width = " + maxSize.width() + ", max height = " + maxSize.height());
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		canvas.drawRect(new Rect(centerLeftX - maxSize.width()/2, centerLeftY - maxSize.height()/2, centerLeftX + maxSize.width()/2, centerLeftY + maxSize.height()/2), paint);
		Rect rect = new Rect(fish.getRect());
		rect.offset(mRandomStartPoint.x, mRandomStartPoint.y);
		canvas.drawRect(rect, paint);
	}
	
	/* ============================= 触摸事件 =================================== */
	private class LostFishTouchEventListener implements AbsGameTouchEventView.GameTouchEventListener {

		@Override
		public void onGameTouchEvent(GameDirection direction) {
			LostFish fish = getTargetFishFromRandom();
			// A group with no target, or a swipe in another direction, counts as wrong: the streak
			// returns to zero so the wrong marker shows, and no score is reported.
			if (fish == null || fish.getDirection() != direction) {
				mRightCount = 0;
				isDrawResult = true;
				invalidate();
				playSound(GameSound.LostFish.RESULT_WRONG.name());
				return;
			}
			mRightCount++;
			isDrawResult = true;
			invalidate();
			// A non-empty result text means this answer hit a multiplier milestone, so the double
			// sound plays.
			if (!TextUtils.isEmpty(getResultTextByCount())) {
				playSound(GameSound.LostFish.RESULT_DOUBLE.name());
			} else {
				playSound(GameSound.LostFish.RESULT_RIGHT.name());
			}
			if (mListener != null) {
				// calculateScore gives the points earned by this single answer.
				mListener.onScoreChanged(calculateScore());
			}
		}
	}

	/* ================================ FuncTool ============================= */
	/**
	 * 随机作为屏幕显示的一个固定点（以此为基准画鱼）
	 */
	private Point createRandomScreenPoint() {
		int defaultX = getWidth() / 2;
		int defaultY = getHeight() / 2;
		// The gutter is 0 dp, so only the group's maximum size limits the range.
		int gutter = DensityUtils.dp2px(getContext(), 0);
		if (mRandomFishes == null || mRandomFishes.isEmpty()) {
			return new Point(defaultX, defaultY); 
		}
		Rect maxRect = mRandomFishes.get(0).getMaxSize();
		int[] visibleArr = mRandomFishes.get(0).getDistanceFromOriginToBounds();

		// Example: a 1080 px wide view and a 400 px wide group give x = 680, so the anchor x is
		// the first bounds distance plus 0 to 679. If the group is at least as wide as the view,
		// the centre is kept.
		int x = getWidth() - maxRect.width() - gutter;
		if (x > 0) {
			int xRandom = new Random().nextInt(x);
			defaultX = visibleArr[0] + xRandom;
		}
		
		int y = getHeight() - maxRect.height() - gutter;
		Logger.logDebug(TAG, "random centerY = " + maxRect.centerY());
		if (y > 0) {
			int yRandom = new Random().nextInt(y);
			defaultY = visibleArr[1] + yRandom;
		}
		return new Point(defaultX, defaultY);
	}
	
	private LostFish getTargetFishFromRandom() {
		if (mRandomFishes == null || mRandomFishes.isEmpty()) {
			return null; 
		}
		for (LostFish fish : mRandomFishes) {
			if (fish.isTarget()) {
				return fish;
			}
		}
		return null;
	}
	
	@Override
	protected void loadSelfSounds() {
		GameSound.LostFish[] lostfishs = new GameSound.LostFish[] {
				GameSound.LostFish.RESULT_DOUBLE, GameSound.LostFish.RESULT_RIGHT, GameSound.LostFish.RESULT_WRONG};
		for (GameSound.LostFish fish : lostfishs) {
			String sound = GameUtil.getSoundFromResPath(YugeGame.LOST_FISH.getModuleName(), fish.getResName());
			mSoundManager.loadSound(fish.name(), sound);
		}
	}

	private Bitmap getResultBitmapByCount() {
		if (mRightCount > 0) {
			int ratio = getRatio();
			// Double shows only on exact multiples of five once the ratio is at least 2, such as
			// counts 5 and 10; count 7 shows right.
			if (ratio >= 2 && mRightCount % CONTINUOUS_COUNT == 0) {
				return mResultMap.get("double");
			} else {
				return mResultMap.get("right");
			}
		}
		return mResultMap.get("wrong");
	}
	
	private String getResultTextByCount() {
		int ratio = getRatio();
		if (ratio >= 2 && mRightCount % CONTINUOUS_COUNT == 0) {
			return "x" + ratio;
		}
		return "";
	}
	
	private int getRatio() {
		// Ratio is 0 below five right answers and count / 5 + 1 from then on: counts 5 to 9 give
		// 2, and counts 10 to 14 give 3.
		int totalRatio = mRightCount / CONTINUOUS_COUNT;
		int remainderRatio= mRightCount % CONTINUOUS_COUNT;
		if (totalRatio < 1 || remainderRatio < 0) {
			return 0;
		} else {
			return totalRatio + 1;
		}
	}

	/**
	 * 计算游戏分数
	 */
	private int calculateScore() {
		int ratio = getRatio();
		// Each right answer is worth 50, multiplied by the ratio once it reaches 2: count 4 scores
		// 50, count 5 scores 100 and count 10 scores 150.
		int score = 50;
		if (ratio >= 2) {
			score = ratio * score;
		} 

		return score; 
	}
	
	private long AGAIN_DELAY = 200;
	private static final int CONTINUOUS_COUNT = 5;
	private int mRightCount = 0;
	private boolean isDrawResult = false;
	
	@Override
	public void clearScreen() {
		// With the level null, onDraw returns before drawing any fish.
		mLostFishLevel = null;
		invalidate();
	}

	public void reset() {
		// Only the streak is cleared; the result flag and anchor point keep their values.
		mRightCount = 0;
	}
}
