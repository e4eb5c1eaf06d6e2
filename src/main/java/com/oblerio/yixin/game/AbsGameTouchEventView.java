/*
 * Turns flings on a plain View into one of four directions for a GameTouchEventListener. Every
 * touch event goes to a GestureDetector; onDown claims the gesture so that the detector can report
 * onFling. onFling then sorts the move by its angle to the x axis and the sign of its offset.
 */
package com.oblerio.yixin.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.game.lostfish.interfaces.GameDirection;

/**
 * 游戏中四个方向的触屏事件基类
 *
 */
public class AbsGameTouchEventView extends View {
	protected static final float FLIP_DISTANCE = 50;//触发操作的最小滑动距离

	private GameTouchEventListener mListener;
	protected GestureDetector mDetector;
	
	public AbsGameTouchEventView(Context context) {
		this(context, null);
	}
	
	public AbsGameTouchEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The detector posts its callbacks to the GameOnGestureListener declared below.
		mDetector = new GestureDetector(context, new GameOnGestureListener());
	}
	
	/**
	 * 设置触屏事件监听
	 * 
	 * @param listener
	 */
	public void setOnGameTouchEventListener(GameTouchEventListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}
	
	/**
	 * 触屏接口
	 * @see GameDirection
	 */
	public interface GameTouchEventListener {

		/**
		 * 触屏事件
		 * @param direction
		 */
		void onGameTouchEvent(GameDirection direction);
	}
	
	private class GameOnGestureListener implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on the down event keeps the rest of the gesture coming to this view.
			// Without it, no fling would ever be reported.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		/**
		 * 根据滑动的偏移角和偏移量，判断上、下、左、右的操作
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
							   float velocityX, float velocityY) {

			// Screen y grows downward, so a positive distanceY means the finger moved down.
			float distanceY = e2.getY() - e1.getY();
			float distanceX = e2.getX() - e1.getX();

			// ★计算滑动角度.angel的取值范围(-90,90)
			double angel = Math.atan(distanceY/distanceX)*180/Math.PI;
			Logger.logDebug("AbsGameTouchEventView","angel = " + angel);
			Logger.logDebug("AbsGameTouchEventView","distanceX = " + distanceX + ", distanceY = " + distanceY);

			// Exactly 45° counts as horizontal. The listener may be null; the fling is still
			// consumed.
			if(distanceX > 0 && Math.abs(angel) <= 45){
					if(mListener != null){
						mListener.onGameTouchEvent(GameDirection.DIRECTION_RIGHT);
					}
					return true;
			}else if (distanceX < 0 && Math.abs(angel) <= 45) {
					if(mListener != null){
						mListener.onGameTouchEvent(GameDirection.DIRECTION_LEFT);
					}
					return true;
			}else if (distanceY > 0 && Math.abs(angel) > 45 && Math.abs(angel) <= 90) {
					if(mListener != null){
						mListener.onGameTouchEvent(GameDirection.DIRECTION_DOWN);
					}
					return true;
			}else if (distanceY < 0 && Math.abs(angel) > 45 && Math.abs(angel) <= 90) {
					if(mListener != null){
						mListener.onGameTouchEvent(GameDirection.DIRECTION_UP);
					}
					return true;
			}
			return false;
		}
		
	}
}
