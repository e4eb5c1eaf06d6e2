/*
 * Full-screen in-game menu with continue, sound-toggle and exit buttons, whose images load through
 * GameUtil from the current game's module. The constructor inflates and wires everything, so
 * styling, show and hide can be called right after it. Continue closes the menu. Exit only calls
 * the listener's onExit and leaves any closing to the caller. The sound toggle flips the stored
 * GamePreference flag, relabels its button, and starts or stops background sound.
 */
package com.oblerio.yixin.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.game.foodmystery.FoodMysteryActivity;
import com.oblerio.yixin.game.klotski.KlotskiActivity;
import com.oblerio.yixin.game.view.GameMenuButtonView;

public class GameMenuPopupWindow implements View.OnClickListener {

    /**
     * Inflated menu layout; every button lookup goes through it rather than through the activity.
     */
    protected View mRootView;
    protected Activity mActivity;

    private LayoutInflater mLayoutInflater;
    private PopupWindow mPopupWindow;
    private GameMenuButtonView mContinueBtn;
    private GameMenuButtonView mCloseMusicBtn;
    private GameMenuButtonView mExitGameBtn;

    /**
     * Its module name picks where every menu image is loaded from.
     */
    private YugeGame mYugeGame;

    /**
     * Both sound images are loaded once so that refreshMusicBtn can swap them without reloading.
     */
    private Bitmap mSoundOffBitmap;
    private Bitmap mSoundOnBitmap;

    /**
     * Optional; each call to it is checked for null first.
     */
    private GameMenuListener mListener;

    public GameMenuPopupWindow(Activity activity, YugeGame yugeGame) {
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(mActivity);
        mYugeGame = yugeGame;
        setupViews();
    }

    private View findViewById(int viewId) {
        return mRootView.findViewById(viewId);
    }

    /**
     * Inflated with no parent; the popup window sizes the root to fill the screen in both
     * directions.
     */
    private void setupViews() {
        mRootView = mLayoutInflater.inflate(R.layout.view_game_menu_popup_window, null, false);
        mPopupWindow = new PopupWindow(mRootView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(false);
        mRootView.setFocusable(true);
        mRootView.setFocusableInTouchMode(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        // The root view is made focusable so it receives key events, and it consumes the back key,
        // so back does not close the menu; only the buttons do.
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 屏蔽返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        setupMenuButtonViews();
    }

    private void setupMenuButtonViews() {
        mSoundOffBitmap = GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(), "ic_game_menu_music_off.png");
        mSoundOnBitmap = GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(), "ic_game_menu_music_on.png");
        // One background drawable is shared by all three buttons.
        Drawable buttonBackground = BitmapUtils.bitmapToDrawable(GameUtil.getBitmapFromResPath(
                mYugeGame.getModuleName(), "ic_game_menu_button.png"));

        mContinueBtn = (GameMenuButtonView) findViewById(R.id.game_menu_continue_game_btn);
        mCloseMusicBtn = (GameMenuButtonView) findViewById(R.id.game_menu_close_music_btn);
        mExitGameBtn = (GameMenuButtonView) findViewById(R.id.game_menu_exit_game_btn);

        mCloseMusicBtn.setBackgroundDrawable(buttonBackground);
        mContinueBtn.setBackgroundDrawable(buttonBackground);
        Bitmap continueBitmap = GameUtil.getBitmapFromResPath(
                mYugeGame.getModuleName(), "ic_game_menu_continue.png");
        mContinueBtn.setImageBitmap(continueBitmap);
        mContinueBtn.setText("继续游戏");
        mExitGameBtn.setBackgroundDrawable(buttonBackground);
        Bitmap exitBitmap = GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(), "ic_game_menu_exit.png");
        mExitGameBtn.setImageBitmap(exitBitmap);
        mExitGameBtn.setText("退出游戏");

        // Sets the sound button's first icon and label from the stored preference.
        refreshMusicBtn();

        mContinueBtn.setOnClickListener(this);
        mExitGameBtn.setOnClickListener(this);
        mCloseMusicBtn.setOnClickListener(this);
    }

    public void setTextColor(int color) {
        mExitGameBtn.setTextColor(color);
        mContinueBtn.setTextColor(color);
        mCloseMusicBtn.setTextColor(color);
    }

    /**
     * Only changes layout params, so the width takes effect at the next layout pass; calling this
     * before show is the dependable order.
     */
    public void setButtonWidth(int width) {
        mExitGameBtn.getLayoutParams().width = width;
        mContinueBtn.getLayoutParams().width = width;
        mCloseMusicBtn.getLayoutParams().width = width;
    }

    /**
     * The label names the action a tap will perform: with sound enabled it shows the sound-on
     * image and the label for turning it off.
     */
    private void refreshMusicBtn() {
        if (GamePreference.getInstance(mActivity).isMusicEnable()) {
            mCloseMusicBtn.setImageBitmap(mSoundOnBitmap);
            mCloseMusicBtn.setText("关闭音效");
        } else {
            mCloseMusicBtn.setImageBitmap(mSoundOffBitmap);
            mCloseMusicBtn.setText("打开音效");
        }
    }

    public void hide() {
        mPopupWindow.dismiss();
    }

    /**
     * Fills the screen from the top-left of the activity's decor view over a black background at
     * alpha 0x60 (96 of 255). The dismiss listener is set here, so it forwards every later close,
     * whether by hide or by continue.
     */
    public void show() {
        View parent = mActivity.getWindow().getDecorView();
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0x60, 0, 0, 0)));
        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });
    }

    public void setMenuListener(GameMenuListener listener) {
        mListener = listener;
    }

    public interface GameMenuListener {
        public void onExit();

        public void onDismiss();
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the stored fields.
        if (v == mContinueBtn) {
            mPopupWindow.dismiss();
        } else if (v == mExitGameBtn) {
            // The menu stays open here; the listener decides what to close.
            if (mListener != null) {
                mListener.onExit();
            }
        } else if (v == mCloseMusicBtn) {
            // Reads the current flag and writes its inverse, then relabels the button from the new
            // stored value.
            GamePreference pref = GamePreference.getInstance(mActivity);
            pref.setMusicEnable(!pref.isMusicEnable());
            refreshMusicBtn();

            // Only the three activity types checked here restart background sound; any other host
            // just records the preference.
            if (pref.isMusicEnable()) {
                if (mActivity instanceof AbsGameActivity) {
                    ((AbsGameActivity) mActivity).playBackgroundSound();
                } else if (mActivity instanceof FoodMysteryActivity) {
                    ((FoodMysteryActivity) mActivity).playBackgroundSound();
                } else if (mActivity instanceof KlotskiActivity) {
                    ((KlotskiActivity) mActivity).playBackgroundSound();
                }
            } else {
                // Stopping goes through the shared GameSoundManager whatever the host activity is.
                GameSoundManager.getInstance().stopBackground();
            }
        }
    }

    /**
     * Also false before the popup window exists.
     */
    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

}
