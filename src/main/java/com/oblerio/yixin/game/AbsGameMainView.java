/*
 * Serves as the base for a game's interactive board view. It shares the GameSoundManager singleton
 * with the rest of the game and loads the common game-over and last-seconds sounds along with the
 * subclass's own. The activity sets the two listeners; subclasses call them to report score deltas
 * and an early game over, and the activity stops and releases sound through stopBackgroundSound
 * and destroy.
 */
package com.oblerio.yixin.game;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.oblerio.yixin.R;

import java.io.File;

/**
 * 游戏主交互界面基类
 *
 */
public abstract class AbsGameMainView extends AbsGameTouchEventView {
	protected GameSoundManager mSoundManager;
	protected OnScoreChangedListener mListener;
	protected OnChildGameOverListener mChildGameListener;

	public AbsGameMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSoundManager = GameSoundManager.getInstance();
		mSoundManager.initSoundPool();
		// loadSelfSounds runs inside this constructor, before a subclass's field initializers and
		// constructor body, so it must not rely on them. The activity calls loadSounds again from
		// its loading thread.
		loadSounds();
	}

	public void playSound(String name) {
		mSoundManager.play(name);
	}

	/**
	 * 播放外部文件的声音
	 * @param path
	 */
	public void playBackgroundSound(String path) {
		// A null or empty path plays nothing.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		mSoundManager.playBackground(Uri.fromFile(new File(path)), true);
	}

	public void loadSounds() {
		mSoundManager.loadSoundFromAsset(GameSound.Common.GAME_OVER.name(),
				R.raw.game_over);
		mSoundManager.loadSoundFromAsset(GameSound.Common.OVER_COUNT_DOWN
				.name(), R.raw.over_count_down);

		loadSelfSounds();// 加载子类声音资源
	}

	public void stopBackgroundSound() {
		mSoundManager.stopBackground();
	}

	public void destroy() {
		// Releases sounds on the shared manager, so a later game has to load them again.
		mSoundManager.releaseSound();
	}

	public void setOnScoreChangedListener(OnScoreChangedListener onScoreChangedListener) {
		mListener = onScoreChangedListener;
	}

	public void setOnChildGameOverListener(
			OnChildGameOverListener onChildGameOverListener) {
		mChildGameListener = onChildGameOverListener;
	}

	/**
	 * 加载自己游戏声音资源
	 */
	protected abstract void loadSelfSounds();

	/**
	 * 清空面板
	 */
	protected abstract void clearScreen();

	/**
	 *新一轮分数监听
	 * @see OnChildGameOverListener
	 */
	public interface OnScoreChangedListener {

		/**
		 * 有新的有效分数
		 * 
		 * @param score
		 */
		void onScoreChanged(int score);
	}

	/**
	 * 游戏结束
	 * @see OnScoreChangedListener
	 */
	public interface OnChildGameOverListener {

		/**
		 * 游戏结束
		 * @param remainSeconds 剩余时间
		 */
		void onGameOver(int remainSeconds);
	}
}
