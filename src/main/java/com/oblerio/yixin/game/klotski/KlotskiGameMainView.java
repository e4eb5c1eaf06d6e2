/*
 * Shows a 6x6 sliding-block board and handles swipes on it. setGameItems turns the item list into
 * per-piece cell lists. onDraw lays out square cells, draws the board and draws each piece's
 * bitmap at its first cell. onTouchEvent turns a down/up swipe into a slide along the piece's own
 * axis, limited by calValidIndexSpace and counted by invalidateWithStep, which also reports to the
 * listener and checks for a win. onDraw has to run before touches, because it fills
 * mSquareRectArray, which touch lookup reads; setGameItems has to run before touches and before
 * isFinishMission, because they read mCurrentPositionMap.
 */
package com.oblerio.yixin.game.klotski;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.game.AbsGameMainView;
import com.oblerio.yixin.game.GameSound;
import com.oblerio.yixin.game.GameSound.Klotski;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.klotski.model.Item;
import com.oblerio.yixin.game.lostfish.interfaces.GameDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KlotskiGameMainView extends AbsGameMainView {

	private static final String TAG = "KlotskiBackgroundView";
	private static int sMinBorderWidth = DensityUtils.dp2px(YixinApplication.instance, 8);
	private int mBorderWidth = 0;
	private int sRoundRadius = DensityUtils.dp2px(YixinApplication.instance, 12);

	/**
	 * Grid size on both axes, used for layout, move bounds and the exit column.
	 */
	private static int mSquareCount = 6;
	private Paint mOuterPaint;
	private Paint mSquarePaint;
	private Rect[][] mSquareRectArray;

	/**
	 * Touch-down point, kept until ACTION_UP so the swipe vector and the touched cell can be
	 * worked out.
	 */
	int mLastX;
	int mLastY;

	private int mTotalStep;
	/**
	 * Piece positions keyed by item id; touch handling and the win check read this map.
	 */
	private Map<Integer, PositionInfo> mCurrentPositionMap;
	private Map<Integer, PositionInfo> mOriginalPositionMap;

	/**
	 * Bitmaps keyed by "exit" and by PositionInfo.mapKey values such as "bus_vertical".
	 */
	private Map<String, Bitmap> mBitmapMap;
	private KlotskiGameListener mGameListener;

	public KlotskiGameMainView(Context context) {
		super(context, null);
		mOriginalPositionMap = new HashMap<>();
		init();
	}

	@Override
	protected void loadSelfSounds() {
		// Sounds are registered under the enum name, and the same names are later passed to
		// playSound.
		Klotski[] klotski= new Klotski[]{Klotski.RESULT_RIGHT, Klotski.RESULT_WRONG};
		for (Klotski k : klotski) {
			String soundFile = GameUtil.getSoundFromResPath(YugeGame.KLOTSKI.getModuleName(),
					k.getResName());
			mSoundManager.loadSound(k.name(), soundFile);
		}
	}

	@Override
	public void loadSounds() {
		loadSelfSounds();
	}

	public void playBackgroundSound() {
		playBackgroundSound(GameUtil.getSoundFromResPath(YugeGame.KLOTSKI.getModuleName(),
				Klotski.BACKGROUND.getResName()));
	}

	private void init() {
		mOuterPaint = new Paint();
		mOuterPaint.setAntiAlias(true);
		mOuterPaint.setColor(0xfffff8e7);
		mOuterPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		mSquarePaint = new Paint();
		mSquarePaint.setAntiAlias(true);
		mSquarePaint.setStyle(Paint.Style.FILL);

		this.setKeepScreenOn(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The outer rect uses the width for both sides, so the board is drawn as a square at the
		// top of the view.
		RectF rect = new RectF(0, 0, getWidth(), getWidth());
		int borderWidth = sMinBorderWidth;
		// Leftover pixels go into the border, half on each side. Example: width 1000 and a 24px
		// border give 952 % 6 = 4, so the border becomes 26 and each square is (1000 - 52) / 6 =
		// 158.
		int leftSpace = (getWidth() - borderWidth * 2) % mSquareCount;
		if (leftSpace != 0) {
			borderWidth += leftSpace / 2;
		}
		mBorderWidth = borderWidth;
		Logger.logDebug(TAG,
				"height = " + getHeight() + ", width = " + getWidth() + ", left space = " + leftSpace + ", mBorderWidth = " + mBorderWidth);
		int squareSize = (getWidth() - mBorderWidth * 2) / mSquareCount;
		canvas.drawRoundRect(rect, sRoundRadius, sRoundRadius, mOuterPaint);
		// Cell rects are rebuilt on every draw, so touch lookup always matches the current size.
		mSquareRectArray = new Rect[mSquareCount][mSquareCount];
		for (int i = 0; i < mSquareCount; i++) {
			for (int j = 0; j < mSquareCount; j++) {
				int left = j * squareSize + mBorderWidth;
				int top = i * squareSize + mBorderWidth;
				if ((i + j) % 2 == 1)
					mSquarePaint.setColor(0xffeee9e8);
				else
					mSquarePaint.setColor(0xffe6dedd);
				Rect r = new Rect(left, top, left + squareSize, top + squareSize);
				canvas.drawRect(r, mSquarePaint);
				// The exit cell is row 2 of the last column; its bitmap is drawn only after
				// setBitmaps.
				if (isExit(i, j) && mBitmapMap != null) {
					canvas.drawBitmap(
							mBitmapMap.get("exit"),
							left,
							top,
							mSquarePaint);
				}
				mSquareRectArray[i][j] = r;

			}
		}

		Logger.logDebug(TAG, "mCurrentPositionMap = " + mCurrentPositionMap + ", mBitmapMap = " + mBitmapMap);
		if (mCurrentPositionMap != null && mBitmapMap != null) {
			for (PositionInfo info : mCurrentPositionMap.values()) {
				Bitmap bitmap = mBitmapMap.get(info.mapKey);
				// A piece is positioned only by the top-left of its first cell, and its bitmap is
				// drawn unscaled from there.
				Rect start = mSquareRectArray[info.getStartRow()][info.getStartCol()];
				canvas.drawBitmap(bitmap, start.left, start.top, mSquarePaint);
			}
		}
	}

	private boolean isExit(int row, int col) {
		return new Index(row, col).equals(getExitIndex());
	}

	private Index getExitIndex() {
		return new Index(2, mSquareCount - 1);
	}

	public void setBitmaps(Map<String, Bitmap> bitmapMap) {
		this.mBitmapMap = bitmapMap;
		invalidate();
	}

	public void setGameItems(List<Item> items) {
		// A new layout resets the step count and reports zero to the listener.
		mTotalStep = 0;
		if (mGameListener != null) {
			mGameListener.onStepChanged(mTotalStep);
		}
		mOriginalPositionMap.clear();
		// Among pieces that are not the ambulance and not length 3, keys alternate in list order:
		// the first gets "car", the next "suv", then "car" again.
		boolean isTruck = true;
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			PositionInfo info = new PositionInfo();
			int x = item.getX();
			int y = item.getY();
			info.id = item.getId();
			// Any item with a non-empty name counts as the ambulance, the piece the win check
			// looks for.
			info.isAmbulance = !TextUtils.isEmpty(item.getName());
			String key = "";
			if (info.isAmbulance) {
				key = "ambulance";
			} else {
				if (item.getHeight() == 3 || item.getWidth() == 3) {
					key = "bus";
				} else {
					if (isTruck) {
						key = "car";
						isTruck = false;
					} else {
						key = "suv";
						isTruck = true;
					}
				}
			}
			// A 1x1 item would get the "vertical" suffix, since only width greater than height
			// counts as horizontal.
			info.mapKey = key + "_" + (item.getWidth() > item.getHeight() ? "horizontal" : "vertical");
			info.isVertical = item.getHeight() > 1;
			// Cells run in ascending order from (row y, column x), which the start/end getters
			// depend on. Example: x=1, y=2, width 2, height 1 gives cells (2,1) and (2,2).
			int count = Math.max(item.getHeight(), item.getWidth());
			for (int j = 0; j < count; j++) {
				if (info.isVertical) {
					info.indexList.add(new Index(y + j, x));
				} else {
					info.indexList.add(new Index(y, x + j));
				}
			}

			mOriginalPositionMap.put(info.id, info);

			Logger.logDebug(TAG, "id = " + info.id);
			for (Index index : info.indexList) {
				Logger.logDebug(TAG, "Index = " + index.toString());
			}
		}

		// The new map copies the entries but shares the same PositionInfo objects, so moves also
		// change what mOriginalPositionMap holds.
		mCurrentPositionMap = new HashMap<>(mOriginalPositionMap);
		invalidate();
	}

	/**
	 * Uses the same border arithmetic as onDraw but on the screen width, so it matches the drawn
	 * squares only when the view is as wide as the screen.
	 */
	public static int calSquareWidth() {
		int borderWidth = sMinBorderWidth;
		int leftSpace = (DensityUtils.getScreenWidth(YixinApplication.instance) - borderWidth * 2) % mSquareCount;
		if (leftSpace != 0) {
			borderWidth += leftSpace / 2;
		}
		return (DensityUtils.getScreenWidth(YixinApplication.instance) - borderWidth * 2) / mSquareCount;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int curX = (int) event.getX();
		int curY = (int) event.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastX = curX;
				mLastY = curY;
				break;
			case MotionEvent.ACTION_UP:
				int dy = curY - mLastY;
				int dx = curX - mLastX;

				// Float division makes a purely vertical swipe (dx = 0) give ±90 degrees. A tap
				// with no movement gives NaN, so no branch below matches and the event still
				// returns true.
				double radians = Math.atan((float) dy / dx);
				double angle = 180 * radians / Math.PI;

				// The piece is chosen by the touch-down point, not the release point. A start
				// outside the grid returns false.
				Index startIndex = findTargetIndex(mLastX, mLastY);
				Logger.logDebug(TAG, "start index = " + startIndex);
				if (startIndex == null)
					return false;
				PositionInfo startPosition = findTargetPosition(startIndex);
				Logger.logDebug(TAG, "startPosition = " + startPosition);
				if (startPosition == null) {
					return false;
				}
				int len = 0;
				// Angles above 45 degrees count as vertical and exactly 45 counts as horizontal. A
				// swipe across the piece's axis plays the wrong sound and is not counted.
				if (dy > 0 && Math.abs(angle) > 45 && Math.abs(angle) <= 90) {
					if (startPosition.isVertical) {
						len = calValidIndexSpace(startPosition, GameDirection.DIRECTION_DOWN);
						Logger.logDebug(TAG, "block space = " + len);
						// The piece slides the full free distance in one move, and the move counts
						// as one step whatever its length.
						startPosition.updateIndexByOffset(len, 0);
					} else {
						playSound(GameSound.Klotski.RESULT_WRONG.name());
						return false;
					}
					invalidateWithStep(len);
				} else if (dy < 0 && Math.abs(angle) > 45 && Math.abs(angle) <= 90) {
					if (startPosition.isVertical) {
						len = calValidIndexSpace(startPosition, GameDirection.DIRECTION_UP);
						Logger.logDebug(TAG, "block space = " + len);
						startPosition.updateIndexByOffset(-len, 0);
					} else {
						playSound(GameSound.Klotski.RESULT_WRONG.name());
						return false;
					}
					invalidateWithStep(-len);
				} else if (dx > 0 && Math.abs(angle) <= 45) {
					if (startPosition.isVertical) {
						playSound(GameSound.Klotski.RESULT_WRONG.name());
						return false;
					}
					len = calValidIndexSpace(startPosition, GameDirection.DIRECTION_RIGHT);
					Logger.logDebug(TAG, "block space = " + len);
					startPosition.updateIndexByOffset(0, len);
					invalidateWithStep(len);
				} else if (dx < 0 && Math.abs(angle) <= 45) {
					if (startPosition.isVertical) {
						playSound(GameSound.Klotski.RESULT_WRONG.name());
						return false;
					}
					len = calValidIndexSpace(startPosition, GameDirection.DIRECTION_LEFT);
					Logger.logDebug(TAG, "block space = " + len);
					startPosition.updateIndexByOffset(0, -len);
					invalidateWithStep(-len);
				}
				break;
		}

		return true;
	}

	/**
	 * Starts from the distance to the board edge, then scans outward cell by cell and stops one
	 * short of the first cell held by another piece. Example: a horizontal piece on columns 1-2
	 * moving right starts with 6 - 1 - 2 = 3; if column 4 is taken, i = 2 gives 1.
	 */
	private int calValidIndexSpace(PositionInfo from, GameDirection direction) {
		int leftSpace = 0;
		if (direction == GameDirection.DIRECTION_RIGHT) {
			// Right and down scan from the last cell and left and up from the first, relying on
			// the ascending cell order.
			leftSpace = mSquareCount - 1 - from.getEndCol();
			for (int i = 1; i <= leftSpace; i++) {
				Index index = new Index(from.getEndRow(), from.getEndCol() + i);
				PositionInfo info = findTargetPosition(index);
				Logger.logDebug(TAG, "find block , row = " + index.row + ", col = " + index.col + ", find = " + info + ", i = " + i + ", leftSpace = " + leftSpace);
				if (info != null && !from.isContains(index)) {
					leftSpace = i - 1;
					break;
				}
			}
		}
		if (direction == GameDirection.DIRECTION_LEFT) {
			leftSpace = from.getStartCol();
			for (int i = 1; i <= leftSpace; i++) {
				Index index = new Index(from.getStartRow(), from.getStartCol() - i);
				PositionInfo info = findTargetPosition(index);
				Logger.logDebug(TAG, "find block , row = " + index.row + ", col = " + index.col + ", find = " + info + ", i = " + i + ", leftSpace = " + leftSpace);
				if (info != null && !from.isContains(index)) {
					leftSpace = i - 1;
					break;
				}
			}
		}
		if (direction == GameDirection.DIRECTION_DOWN) {
			leftSpace = mSquareCount - 1 - from.getEndRow();
			for (int i = 1; i <= leftSpace; i++) {
				Index index = new Index(from.getEndRow() + i, from.getEndCol());
				PositionInfo info = findTargetPosition(index);
				Logger.logDebug(TAG, "find block , row = " + index.row + ", col = " + index.col + ", find = " + info + ", i = " + i + ", leftSpace = " + leftSpace);
				if (info != null && !from.isContains(index)) {
					leftSpace = i - 1;
					break;
				}
			}
		}
		if (direction == GameDirection.DIRECTION_UP) {
			leftSpace = from.getStartRow();
			for (int i = 1; i <= leftSpace; i++) {
				Index index = new Index(from.getStartRow() - i, from.getStartCol());
				PositionInfo info = findTargetPosition(index);
				Logger.logDebug(TAG, "find block , row = " + index.row + ", col = " + index.col + ", find = " + info + ", i = " + i + ", leftSpace = " + leftSpace);
				if (info != null && !from.isContains(index)) {
					leftSpace = i - 1;
					break;
				}
			}
		}

		return leftSpace;
	}

	@Override
	protected void clearScreen() {
	}

	/**
	 * Passes when any ambulance piece covers the exit cell.
	 */
	public boolean isFinishMission() {
		for (PositionInfo info : mCurrentPositionMap.values()) {
			if (info.isAmbulance && info.isContains(getExitIndex())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A zero offset plays the wrong sound and adds no step. The win check runs only when a
	 * listener is set.
	 */
	private void invalidateWithStep(int len) {
		if (Math.abs(len) > 0) {
			mTotalStep++;
			playSound(Klotski.RESULT_RIGHT.name());
			invalidate();
			if (mGameListener != null) {
				mGameListener.onStepChanged(mTotalStep);
				if (isFinishMission()) {
					mGameListener.onGamePass(mTotalStep);
				}
			}
		} else {
			Logger.logDebug(TAG, "wrong offset = " + len);
			playSound(Klotski.RESULT_WRONG.name());
		}
	}

	private Index findTargetIndex(float x, float y) {
		for (int i = 0; i < mSquareRectArray.length; i++) {
			for (int j = 0; j < mSquareRectArray[i].length; j++) {
				// Rect.contains includes the left and top edges but not the right and bottom, so a
				// point on a shared edge maps to just one cell.
				if (mSquareRectArray[i][j].contains((int) x, (int) y)) {
					return new Index(i, j);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first piece covering the cell, or null for a null index or an empty cell.
	 */
	private PositionInfo findTargetPosition(Index index) {
		if (index != null) {
			for (PositionInfo info : mCurrentPositionMap.values()) {
				if (info.isContains(index)) {
					return info;
				}
			}
		}
		return null;
	}

	public void setStepListener(KlotskiGameListener listener) {
		this.mGameListener = listener;
	}

	private class PositionInfo {
		public int id;
		public List<Index> indexList = new ArrayList<>();
		public boolean isVertical;
		public String mapKey;
		public boolean isAmbulance;

		public boolean isContains(Index index) {
			return indexList.contains(index);
		}

		/**
		 * Shifts the shared Index objects in place, so every map holding this PositionInfo sees
		 * the move.
		 */
		public void updateIndexByOffset(int offsetRow, int offsetCol) {
			Logger.logDebug(TAG, "rowoffset = " + offsetRow);
			if (!indexList.isEmpty()) {
				for (Index i : indexList) {
					i.col = i.col + offsetCol;
					i.row = i.row + offsetRow;
				}
			}
		}

		/**
		 * These getters return 0 for a piece with no cells.
		 */
		public int getStartRow() {
			return indexList.isEmpty() ? 0 : indexList.get(0).row;
		}

		public int getStartCol() {
			return indexList.isEmpty() ? 0 : indexList.get(0).col;
		}

		public int getEndRow() {
			return indexList.isEmpty() ? 0 : indexList.get(indexList.size() - 1).row;
		}

		public int getEndCol() {
			return indexList.isEmpty() ? 0 : indexList.get(indexList.size() - 1).col;
		}

		public int getSize() {
			return indexList.size();
		}
	}

	private class Index {
		public int row;
		public int col;

		public Index(int row, int col) {
			this.row = row;
			this.col = col;
		}

		@Override
		public String toString() {
			return "Index{" +
					"row=" + row +
					", col=" + col +
					'}';
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			Index index = (Index) o;

			if (row != index.row) return false;
			return col == index.col;

		}
	}

	/**
	 * onStepChanged fires on reset and after each counted move; onGamePass fires after the move
	 * that reaches the exit and carries the final step count.
	 */
	public interface KlotskiGameListener {
		void onStepChanged(int step);

		void onGamePass(int step);
	}

}
