/*
 * Hosts the food mystery game screen and runs it in order: resource loading, countdown, play,
 * result popup and retry. onCreate wires the header, the game view and the countdown, then loads
 * sounds on a background thread. When loading ends, a message to the main-thread Handler starts
 * the countdown, and the countdown's finish starts the background animation, the music and a new
 * game. Callbacks from FoodMysteryMainView update the score header and open a
 * GameResultSharePopupWindow, whose retry resets the header and runs the countdown again.
 * Lifecycle methods stop and resume the music and tear down both game views.
 */
package com.oblerio.yixin.game.foodmystery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.GameMenuPopupWindow;
import com.oblerio.yixin.game.GameSound;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.view.GameCountDownView;
import com.oblerio.yixin.game.view.GameResultSharePopupWindow;

/**
 * ____________________________________________________________
 * <p/>
 * Description: 美食之谜游戏主Activity
 * ____________________________________________________________
 */
public class FoodMysteryActivity extends SlideAnimActivity {

    private TextView mFoodCountView;
    private TextView mScoreView;
    private GameCountDownView mCountDownView;
    private GameMenuPopupWindow mMenuPopupWindow;

    private FoodMysteryBackgroundView mBgView;
    private FoodMysteryMainView mFoodMysteryMainView;

    private GameResultSharePopupWindow mResultSharePopupWindow;

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it
     * delivers on the main thread and the loader thread never touches views itself. isFinishing
     * skips the start if the user left during loading.
     */
    private Handler mPrepareHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (isFinishing()) return;
            mCountDownView.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up and wired before loadAllResource starts its thread, because that
        // thread uses mCountDownView and mFoodMysteryMainView.
        setContentView(R.layout.activity_game_food_mystery);

        setupTopView();

        setupMainView();

        setupCountDownView();

        // 加载所有的音效资源
        loadAllResource();
    }

    private void setupTopView() {
        View topLayout = findViewById(R.id.game_top_layout);

        TextView foodCountDescView = (TextView) findViewById(R.id.game_top_food_count_desc);
        // Theme colour index 1 goes to the labels and index 2 to the values, so getColorTheme must
        // return at least three entries.
        foodCountDescView.setTextColor(YugeGame.FOOD_MYSTERY.getColorTheme()[1]);

        TextView scoreDescView = (TextView) findViewById(R.id.game_top_score_desc);
        scoreDescView.setTextColor(YugeGame.FOOD_MYSTERY.getColorTheme()[1]);

        View menuIcon = findViewById(R.id.game_top_menu_icon);

        mFoodCountView = (TextView) findViewById(R.id.game_top_food_count);
        mFoodCountView.setTextColor(YugeGame.FOOD_MYSTERY.getColorTheme()[2]);

        mScoreView = (TextView) findViewById(R.id.game_top_score);
        mScoreView.setTextColor(YugeGame.FOOD_MYSTERY.getColorTheme()[2]);

        ImageView menuPause = (ImageView) findViewById(R.id.game_top_menu_pause);
        Bitmap pause = GameUtil.getBitmapFromResPath(YugeGame.FOOD_MYSTERY.getModuleName()
                , "ic_food_mystery_pause.png");
        menuPause.setImageBitmap(pause);

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the countdown runs, so the menu cannot open then.
                if (mCountDownView.isRunning()) return;
                // 菜单
                showMenuPopup();
            }
        });
    }

    private void setupMainView() {
        mBgView = (FoodMysteryBackgroundView) findViewById(R.id.bg_food_mystery_view);
        // Built in code with null attributes, unlike mBgView, which is looked up by id;
        // setVisibility(VISIBLE) is called on it when the countdown finishes.
        mFoodMysteryMainView = new FoodMysteryMainView(mActivity, null);

        mFoodMysteryMainView.setFoodMysteryGameStateListener(new FoodMysteryMainView.FoodMysteryGameStateListener() {

            @Override
            public void onGameOver(int resultSuccessCount, int resultScore, int topSuccessCount, int topScore) {
                // Game over stops the background and shows the best results without touching the
                // header, which keeps the values from the last pass or next-level callback.
                setBackgroundViewStop();

                showResultSharePopup(topSuccessCount, topScore);
            }

            @Override
            public void onGamePass(int resultSuccessCount, int resultScore, int topSuccessCount, int topScore) {
                setBackgroundViewStop();

                // Unlike onGameOver, a pass first writes this round's count and score to the
                // header.
                refreshTopCountAndScore(resultSuccessCount, resultScore);

                showResultSharePopup(topSuccessCount, topScore);
            }

            @Override
            public void onGameNextLevel(int resultSuccessCount, int resultScore, int topSuccessCount, int topScore) {
                refreshTopCountAndScore(resultSuccessCount, resultScore);
            }
        });
    }

    private void setupCountDownView() {
        mCountDownView = (GameCountDownView) findViewById(R.id.view_game_food_mystery_count_down_view);
        mCountDownView.setProgressListener(new GameCountDownView.OnProgressListener() {
            @Override
            public void onFinished() {

                // runOnUiThread makes these view calls run on the UI thread whichever thread
                // reports the finish.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 开始背景动画
                        mBgView.startBackgroundAnimation();
                        // 显示游戏View
                        mFoodMysteryMainView.setVisibility(View.VISIBLE);
                        // 播放背景音乐
                        playBackgroundSound();
                        // 开始新的一轮游戏
                        mFoodMysteryMainView.startNewGame();
                    }
                });
            }
        });
    }

    public void playBackgroundSound() {
        String soundNamePath = GameUtil.getSoundFromResPath(
                YugeGame.FOOD_MYSTERY.getModuleName()
                , GameSound.FoodMystery.BACKGROUND.getResName());

        mFoodMysteryMainView.playBackgroundSound(soundNamePath);
    }

    @Override
    public void onBackPressed() {
        // Back acts in three ways: with the result popup open it leaves at once, with the menu
        // open it does nothing, and otherwise it asks for confirmation.
        if (mResultSharePopupWindow != null && mResultSharePopupWindow.isShowing()) {
            finish();
            return;
        }

        if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
            return;
        }

        showExitConfirmDialog();
    }

    private void showExitConfirmDialog() {
        CustomAlertDialog.showConfirmDialog(mActivity,
                "提示", "确定要退出游戏吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitGame();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing
                    }
                });
    }

    private void exitGame() {
        finish();
    }

    private void showMenuPopup() {
        if (mMenuPopupWindow == null) {
            mMenuPopupWindow = new GameMenuPopupWindow(mActivity, YugeGame.FOOD_MYSTERY);
        }

        mMenuPopupWindow.setMenuListener(new GameMenuPopupWindow.GameMenuListener() {

            @Override
            public void onExit() {
                exitGame();
            }

            @Override
            public void onDismiss() {

            }
        });

        mMenuPopupWindow.show();
    }

    private void showResultSharePopup(int topSuccessCount, int topScore) {
        // A new popup is built for each result and replaces the reference checked by isGameOver
        // and onBackPressed; the two strings are the best food count and best score, in that
        // order.
        mResultSharePopupWindow = new GameResultSharePopupWindow(mActivity
                , YugeGame.FOOD_MYSTERY
                , GameLevel.NORMAL
                , new String[]{String.valueOf(topSuccessCount)
                , String.valueOf(topScore)});

        mResultSharePopupWindow.setFoodMysterySelectedFoodList(
                mFoodMysteryMainView.getHasChosedFoodList()
        );

        mResultSharePopupWindow.setMenuListener(new GameResultSharePopupWindow.GameMenuListener() {

            @Override
            public void onTryAgain() {
                // Retry resets the header to 0 and 0 and clears the old board before restarting
                // the countdown, whose finish starts a new game as on first entry.
                refreshTopCountAndScore(0, 0);
                mFoodMysteryMainView.clearScreen();
                mCountDownView.start();
            }

            @Override
            public void onBackToMain() {
                finish();
            }
        });

        mResultSharePopupWindow.show();
    }

    private void refreshTopCountAndScore(int count, int score) {
        mFoodCountView.setText(count + "");
        mScoreView.setText(score + "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Music stops whenever the activity stops; onRestart brings it back.
        mFoodMysteryMainView.stopBackgroundSound();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Music resumes only while no result popup is showing, so a finished game stays silent
        // when reopened.
        if (!isGameOver()) {
            playBackgroundSound();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the game view, then the background view, which a game over or pass may already
        // have stopped.
        mFoodMysteryMainView.destroy();
        setBackgroundViewStop();
    }

    private void setBackgroundViewStop() {
        mBgView.destory();
    }

    private void loadAllResource() {
        // 在子线程中加载
        new Thread() {
            @Override
            public void run() {
                super.run();
                mCountDownView.loadSounds();
                mFoodMysteryMainView.loadSounds();
                mPrepareHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    private boolean isGameOver() {
        // A game counts as over only while its result popup is on screen; before the first result,
        // and after the popup is dismissed, this returns false.
        return mResultSharePopupWindow != null
                && mResultSharePopupWindow.isShowing();
    }

}
