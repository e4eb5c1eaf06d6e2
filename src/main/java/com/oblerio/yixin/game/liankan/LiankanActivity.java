/*
 * Runs the tile-matching game on the shared AbsGameActivity framework. It builds a board whose
 * size and tip count depend on the level. It keeps its own per-second Timer, which adds to
 * mTotalTime and shows it as a duration. At game over, the score is reported as the negated
 * elapsed seconds. Starting or resetting a game reshuffles the board, resets the time and restores
 * the tip count.
 */
package com.oblerio.yixin.game.liankan;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.game.AbsGameActivity;
import com.oblerio.yixin.game.AbsGameBackgroundView;
import com.oblerio.yixin.game.AbsGameMainView;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.GameSound;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

import java.util.Timer;
import java.util.TimerTask;

public class LiankanActivity extends AbsGameActivity {

    LiankanGameMainView mLiankanMainView;
    private int mTotalTime;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Bitmap getTopPauseBitmap() {
        return GameUtil.getBitmapFromResPath(YugeGame.LIANKAN.getModuleName(), "ic_liankan_pause.png");
    }

    @Override
    protected void startNewGame() {
        super.startNewGame();
        // Reshuffles the board and restores the tip count before redrawing, so a new round never
        // keeps the previous layout.
        mLiankanMainView.shuffleBitmaps();
        setTotalTipCount();
        mLiankanMainView.invalidate();
    }

    @Override
    protected void startChildTimer() {
        // A Timer is created only when none exists. stopChildTimer nulls the field, because a
        // cancelled java.util.Timer cannot take new tasks.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The count is kept on the Timer thread, while the label is updated on the UI
                // thread as views require.
                mTotalTime = mTotalTime + 1;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTimeView(DateUtils.formatDurationSeconds(mTotalTime));
                    }
                });
            }
        }, 1000, 1000);
    }

    private void setTotalTipCount() {
        // Hard level grants 3 tips and every other level grants 2.
        mLiankanMainView.setTotalTipCount(getGameLevel() == GameLevel.HARD ? 3 : 2);
    }

    @Override
    protected boolean isGameOver() {
        return mLiankanMainView.isGameOver();
    }

    @Override
    protected String[] getGameScores() {
        // The elapsed time is negated, so 95 seconds becomes "-95". The ranking list shows the
        // absolute value again.
        int score = -mTotalTime;
        String gameScore = String.valueOf(score);
        return new String[]{gameScore};
    }

    @Override
    protected void stopChildTimer() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected AbsGameMainView getGameMainView() {
        // Also sets the full-screen background from the module, since the board is built here.
        setGameWholeBackground(BitmapUtils.bitmapToDrawable(GameUtil.getBitmapFromResPath(getYugeGame().getModuleName(),
                "bg_game_liankan_main.png")));
        mLiankanMainView = new LiankanGameMainView(mActivity, null,
                getGameLevel() == GameLevel.NORMAL ? new int[]{8, 7} : new int[]{10, 8});
        setTotalTipCount();
        return mLiankanMainView;
    }

    @Override
    protected void playBackgroundSound() {
        String sound = GameUtil.getSoundFromResPath(YugeGame.LIANKAN.getModuleName(), GameSound.Liankan.BACKGROUND.getResName());
        mLiankanMainView.playBackgroundSound(sound);
    }

    @Override
    protected YugeGame getYugeGame() {
        return YugeGame.LIANKAN;
    }

    @Override
    protected void handleGameOver() {
        super.handleGameOver();
        // The timer is stopped after the base game-over handling, so elapsed time no longer grows
        // once the score is taken.
        stopChildTimer();
    }

    @Override
    protected void resetTimeView() {
        mTotalTime = 0;
        setTimeView(DateUtils.formatDurationSeconds(0));
        // The null check covers a reset before the board view has been created.
        if (mLiankanMainView != null) {
            setTotalTipCount();
            mLiankanMainView.invalidate();
        }
    }

    @Override
    protected int getPopupMenuTextColor() {
        return 0xff8D622E;
    }

    @Override
    protected AbsGameBackgroundView getGameBackgroundView() {
        // No separate background view is supplied, because the background was already set in
        // getGameMainView.
        return null;
    }

    @Override
    protected int getTopBgResId() {
        return R.drawable.common_transparent;
    }

    @Override
    protected boolean isHideScoreView() {
        return true;
    }

    @Override
    protected boolean isUseThisTimer() {
        return false;
    }
}
