/*
 * Builds the full-screen result popup for a finished Klotski mission and, when the player got past
 * their previous mission, submits the new mission number for the NORMAL level. The constructor
 * inflates the views, skins them from the game's module resources and starts that submission at
 * once, before show() is called. A successful submit sends a local broadcast that carries the
 * level and the mission. Each of the three buttons calls the matching KlotskiGameMenuListener
 * method, if one is set, and then dismisses the popup.
 */
package com.oblerio.yixin.game.klotski;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

import org.json.JSONObject;

public class KlotskiGameResultPopupWindow implements View.OnClickListener{
    protected Activity mActivity;
    protected View mRootView;
    private LoadingDialog mTextLoading;
    private PopupWindow mPopupWindow;
    private ImageView mBackToMainBtn;
    private ImageView mNextMissionBtn;
    private ImageView mReplayBtn;
    private KlotskiGameMenuListener mListener;

    public KlotskiGameResultPopupWindow(Activity activity, int nextMission, int preMission) {
        mActivity = activity;
        // Cancelable, so the user can close the dialog while the request runs; both callbacks
        // dismiss it anyway.
        mTextLoading = LoadingDialog.create(mActivity, "正在提交数据...");
        mTextLoading.setCancelable(true);
        setupViews();
        commitGameScoreAndShowResult(nextMission, preMission);
    }

    private View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    private void commitGameScoreAndShowResult(final int nextMission, int preMission) {
        // Only progress is submitted: finishing with next mission 5 after previous 4 submits 5,
        // while 3 after 4 submits nothing and shows no dialog.
        if (nextMission > preMission) {
            mTextLoading.show();
            // Level and mission are sent as strings; the level is the ordinal of NORMAL.
            BusinessLogic.createGamePlayInfo(YugeGame.KLOTSKI.getGameId(), GameLevel.NORMAL.ordinal() + "", nextMission + "", new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    mTextLoading.dismiss();
                    notifyRankingChanged(nextMission);
                }

                @Override
                public void onFail(int code, String msg) {
                    mTextLoading.dismiss();
                    // Appending an empty string turns a null message into the text "null" rather
                    // than failing.
                    ToastUtils.showBottom(mActivity, msg + "");
                }
            });
        }
    }

    private void notifyRankingChanged(int nextMission) {
        // Sent through LocalBroadcastManager, so only receivers in this app process that
        // registered for this action get it; the GameLevel enum travels as a Serializable extra.
        Intent intent = new Intent("com.oblerio.yixin.game_ranking_changed");
        intent.putExtra("game_level", GameLevel.NORMAL);
        intent.putExtra("game_mission", nextMission);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    private void setupViews() {
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.view_klotski_game_result_popup_window, null, false);

        Bitmap bitmap = GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_klotski_game_result_bg.png");
        // The background image is loaded from the Klotski module at run time, not from app
        // resources.
        findViewById(R.id.klotski_game_result_root).setBackgroundDrawable(BitmapUtils.bitmapToDrawable(bitmap));

        setupButtonViews();

        // Width and height of -1 are MATCH_PARENT, so the popup covers the window; the focusable
        // flag passed here is set back to false just below.
        mPopupWindow = new PopupWindow(mRootView, -1, -1, true);
        mRootView.setFocusable(true);
        mRootView.setFocusableInTouchMode(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        // Swallow the back key so the result popup cannot be dismissed with it
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });
    }

    private void setupButtonViews() {
        mBackToMainBtn = (ImageView) findViewById(R.id.klotski_game_result_exit);
        // The exit button reuses the game's title-bar back image.
        mBackToMainBtn.setImageBitmap(GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), YugeGame.KLOTSKI.getTitleBarBackImagePath()));
        mNextMissionBtn = (ImageView) findViewById(R.id.klotski_game_result_next);
        mNextMissionBtn.setImageBitmap(GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_klotski_main_next.png"));
        mReplayBtn = (ImageView) findViewById(R.id.klotski_game_result_replay);
        mReplayBtn.setImageBitmap(GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_klotski_main_reset.png"));

        mReplayBtn.setOnClickListener(this);
        mNextMissionBtn.setOnClickListener(this);
        mBackToMainBtn.setOnClickListener(this);
    }

    public void hide() {
        mPopupWindow.dismiss();
    }

    public void show() {
        // Anchored to the decor view at 0,0 with no gravity, over a black background with alpha 96
        // of 255.
        View parent = mActivity.getWindow().getDecorView();
        mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    public void setMenuListener(KlotskiGameMenuListener l) {
        mListener = l;
    }

    public interface KlotskiGameMenuListener{
        void onBackToMain();

        void onNextMission();

        void onReplay();
    }

    @Override
    public void onClick(View v) {
        // Each branch notifies the listener while the popup is still showing, then dismisses it
        // whether or not a listener is set.
        if (v == mBackToMainBtn) {
            if (mListener != null) {
                mListener.onBackToMain();
            }
            mPopupWindow.dismiss();
        } else if (v == mNextMissionBtn) {
            if (mListener != null) {
                mListener.onNextMission();
            }
            mPopupWindow.dismiss();
        } else if (v == mReplayBtn) {
            if (mListener != null) {
                mListener.onReplay();
            }
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        // False if the popup window was never created or has been dismissed.
        return mPopupWindow != null && mPopupWindow.isShowing();
    }
}
