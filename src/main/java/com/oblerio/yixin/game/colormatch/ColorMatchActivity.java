/*
 * Plugs the colour-match game into the shared game Activity by supplying its enum constant, its
 * background and main views, its background sound and its top-bar images. The two views are
 * created in the getter callbacks and kept in fields. startNewGame and handleGameOver then drive
 * those fields: a new game passes the level to the main view, resets it and starts the background
 * animation, and game over stops the animation.
 */
package com.oblerio.yixin.game.colormatch;

import android.graphics.Bitmap;

import com.oblerio.yixin.R;
import com.oblerio.yixin.game.AbsGameActivity;
import com.oblerio.yixin.game.AbsGameBackgroundView;
import com.oblerio.yixin.game.AbsGameMainView;
import com.oblerio.yixin.game.GameSound;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

public class ColorMatchActivity extends AbsGameActivity {

    private ColorMatchBackgroundView mColorMatchBackgroundView;
    private ColorMatchGameMainView mColorMatchGameMainView;

    @Override
    protected YugeGame getYugeGame() {
        return YugeGame.COLOR_MATCH;
    }

    @Override
    protected void handleGameOver() {
        super.handleGameOver();
        mColorMatchBackgroundView.setAnimStart(false);
    }

    @Override
    protected AbsGameBackgroundView getGameBackgroundView() {
        // The reference is kept so that startNewGame and handleGameOver can toggle the animation.
        // This method must have run before either of them, or the field is still null.
        mColorMatchBackgroundView = new ColorMatchBackgroundView(mActivity, null);
        mColorMatchBackgroundView.setBackgroundResource(R.drawable.bg_color_match_background);
        return mColorMatchBackgroundView;
    }

    @Override
    protected void startNewGame() {
        super.startNewGame();
        // ColorMatchGameMainView 中需要一些开始游戏信息
        mColorMatchGameMainView.setGameLevel(getGameLevel());
        mColorMatchGameMainView.reset();
        mColorMatchBackgroundView.setAnimStart(true);
    }

    @Override
    protected AbsGameMainView getGameMainView() {
        mColorMatchGameMainView = new ColorMatchGameMainView(mActivity, null);
        return mColorMatchGameMainView;
    }

    @Override
    protected void playBackgroundSound() {
        // The path is built from the module name plus the ColorMatch background resource name, and
        // playback goes through the main view. The main view therefore must already exist.
        String background = GameUtil.getSoundFromResPath(YugeGame.COLOR_MATCH.getModuleName(), GameSound.ColorMatch.BACKGROUND.getResName());
        mColorMatchGameMainView.playBackgroundSound(background);
    }

    @Override
    protected int getTopBgResId() {
        return R.drawable.bg_color_match_background;
    }

    @Override
    protected Bitmap getTopPauseBitmap() {
        return GameUtil.getBitmapFromResPath(YugeGame.COLOR_MATCH.getModuleName(), "ic_color_match_pause.png");
    }
}
