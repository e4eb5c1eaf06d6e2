/*
 * Hosts the lost-fish game on the shared game activity base. It builds the background and main
 * views and keeps references to them. On each new game it hands the main view a normal or hard
 * level, zeroes its streak and starts the background animation, which game over stops again. The
 * pause icon and background sound come from the game's module resources.
 */
package com.oblerio.yixin.game.lostfish;

import android.graphics.Bitmap;

import com.oblerio.yixin.R;
import com.oblerio.yixin.game.AbsGameActivity;
import com.oblerio.yixin.game.AbsGameBackgroundView;
import com.oblerio.yixin.game.AbsGameMainView;
import com.oblerio.yixin.game.GameSound;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.lostfish.level.LostFishHardLevel;
import com.oblerio.yixin.game.lostfish.level.LostFishNormalLevel;

public class LostFishActivity extends AbsGameActivity {
	/**
	 * Both view fields are assigned only in the two view factory methods below, so startNewGame,
	 * playBackgroundSound and handleGameOver depend on the base class having called those
	 * factories first.
	 */
	LostFishGameMainView mLostFishMainView;
	LostFishBackgroundView mLostFishBackgoundView;

	@Override
	protected Bitmap getTopPauseBitmap() {
		Bitmap topPauseBitmap = GameUtil.getBitmapFromResPath(
				YugeGame.LOST_FISH.getModuleName(),
				"ic_lost_fish_pause.png");
		return topPauseBitmap;
	}

	@Override
	protected void startNewGame() {
		super.startNewGame();

		// Each new game gets a fresh level object, and setGameLevel also pulls that level's first
		// fish group.
		mLostFishMainView
				.setGameLevel(isNormalLevel() ? new LostFishNormalLevel()
						: new LostFishHardLevel());

		mLostFishMainView.reset();
		mLostFishBackgoundView.setAnimStart(true);
	}

	@Override
	protected AbsGameBackgroundView getGameBackgroundView() {
		mLostFishBackgoundView = new LostFishBackgroundView(mActivity, null);
		mLostFishBackgoundView
				.setBackgroundResource(R.drawable.bg_lost_fish_ranking_guide);
		return mLostFishBackgoundView;
	}

	@Override
	protected AbsGameMainView getGameMainView() {
		mLostFishMainView = new LostFishGameMainView(mActivity, null);
		return mLostFishMainView;
	}

	@Override
	protected void playBackgroundSound() {
		String soundPath = GameUtil
				.getSoundFromResPath(
						YugeGame.LOST_FISH.getModuleName(),
						GameSound.LostFish.BACKGROUND.getResName());
		mLostFishMainView.playBackgroundSound(soundPath);
	}

	@Override
	protected YugeGame getYugeGame() {
		return YugeGame.LOST_FISH;
	}

	@Override
	protected void handleGameOver() {
		super.handleGameOver();
		mLostFishBackgoundView.setAnimStart(false);
	}

	@Override
	protected int getTopBgResId() {
		return R.drawable.bg_lost_fish_ranking_guide;
	}

}
