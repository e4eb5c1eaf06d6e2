/*
 * Runs one timed round of a mini-game around a main view and an optional background view that
 * subclasses supply. onCreate builds the views, then loads sounds and bitmaps on a background
 * thread; when loading is done, mPrepareHandler starts the countdown overlay, and its end reveals
 * the main view and calls startNewGame. The remaining seconds live as an Integer tag on mTimeView,
 * and mHandler decrements them once a second until zero triggers handleGameOver. Pausing, the menu
 * popup, the result popup and the back key stop and restart that tick, and subclasses can swap in
 * their own timer through isUseThisTimer and the child-timer hooks.
 */
package com.oblerio.yixin.game;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.game.view.GameCountDownView;
import com.oblerio.yixin.game.view.GameResultSharePopupWindow;

/**
 * 游戏界面基类（游戏的总控类）
 *
 */
public abstract class AbsGameActivity extends SlideAnimActivity {
	private TextView mTimeView;
	private TextView mScoreView;
	private GameCountDownView mCountDownView;
	private AbsGameMainView mMainView;
	private AbsGameBackgroundView mBackgoundView;
	private GameMenuPopupWindow mMenuPopupWindow;
	private GameResultSharePopupWindow mResultSharePopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, so the window is already full screen
		// when the layout is set.
		setFullScreen();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abs_game);
		
		setupViews();
		loadAllResource();
	}

	/**
	 * 处理游戏结束逻辑
	 */
	protected void handleGameOver() {
		// 重置一次状态
		mTimeView.setTag(0);
		// A tag of 0 makes isGameOver true, so startTimer does nothing and onRestart won't resume
		// the background sound after the round.
		mTimeView.setText(formatTime(0));

		// 关游戏背景声音
		mMainView.stopBackgroundSound();

		// 弹出分享弹框
		showResultSharePopup();
	}

	/**
	 * 获取游戏时的分数信息
	 * @return
	 */
	protected String[] getGameScores() {
		// Returns one entry, the score text as shown. The result popup receives this array.
		return new String[]{mScoreView.getText().toString()};
	}

	/**
	 * 显示“我要分享”弹框
	 */
	private void showResultSharePopup() {
		mResultSharePopupWindow = new GameResultSharePopupWindow(mActivity,
				getYugeGame(),getGameLevel(),getGameScores());

		mResultSharePopupWindow.setMenuListener(new GameResultSharePopupWindow.GameMenuListener() {

			@Override
			public void onTryAgain() {
				resetTimeView();
				resetScoreView();
				mMainView.clearScreen();
				mCountDownView.start();
			}

			@Override
			public void onBackToMain() {
				exitGame();
			}
		});
		mResultSharePopupWindow.show();
	}

	/**
	 * 格式化时间
	 * 
	 * @param time
	 * @return
	 */
	private String formatTime(int time) {
		if (time < 60) {
			// Turns seconds into mm:ss, but only for 0 to 119. For example, 7 gives "00:07", 45
			// gives "00:45" and 60 gives "01:00".
			return time < 10 ? "00:0" + time : "00:" + time;
		} else {
			time = time - 60;
			return time < 10 ? "01:0" + time : "01:" + time;
		}
	}

	/**
	 * 职责：分别设置顶部View部分、中间底部背景View部分
	 */
	private void setupViews() {
		setupTopView();
		setupBackgroundAndMainView();
		setupCountDownView();
	}

	/**
	 * 普通难度
	 * @return
	 */
	protected boolean isNormalLevel() {
		GameLevel level = getGameLevel();
		// A missing "gameLevel" extra counts as normal difficulty.
		return level == null || level == GameLevel.NORMAL;
	}

	/**
	 * 获取游戏等级
	 * @return
	 */
	protected GameLevel getGameLevel() {
		return (GameLevel) getIntent().getSerializableExtra("gameLevel");
	}
	
	/**
	 * 设置顶部View部分
	 */
	private void setupTopView() {
		View topBar		   = findViewById(R.id.game_top_layout);
		topBar.setBackgroundResource(getTopBgResId());
		TextView timeDesc  = (TextView) findViewById(R.id.game_top_time_desc);
		// The colour theme must have at least three entries: index 1 is used for the labels and
		// index 2 for the values.
		timeDesc.setTextColor(getYugeGame().getColorTheme()[1]);
		TextView scoreDesc = (TextView) findViewById(R.id.game_top_score_desc);
		scoreDesc.setTextColor(getYugeGame().getColorTheme()[1]);
		View menuIcon 	   = findViewById(R.id.game_top_menu_icon);
		mTimeView 		   = (TextView) findViewById(R.id.game_top_time);
		mTimeView.setTextColor(getYugeGame().getColorTheme()[2]);
		mScoreView 		   = (TextView) findViewById(R.id.game_top_score);
		mScoreView.setTextColor(getYugeGame().getColorTheme()[2]);

		if (isHideScoreView()) {
			scoreDesc.setVisibility(View.GONE);
			mScoreView.setVisibility(View.GONE);
		}

		ImageView iv = (ImageView) findViewById(R.id.game_top_menu_pause);
		iv.setImageBitmap(getTopPauseBitmap());
		menuIcon.setOnClickListener(new View.OnClickListener() {// 暂停事件
					@Override
					public void onClick(View v) {
						// Pausing is ignored while the opening countdown runs, because the game
						// timer has not started yet.
						if (mCountDownView.isRunning())
							return;
						
						// Both the built-in tick and a subclass's own timer are stopped before the
						// menu opens. The menu's onDismiss restarts them.
						stopTimer();
						stopChildTimer();

						showMenuPopup();
					}
				});
		// Also sets the time tag, which isGameOver unboxes, before any tick or back key can read
		// it.
		resetTimeView();// 重置计时器
		resetScoreView();
	}

	/**
	 * 显示菜单弹框
	 */
	private void showMenuPopup() {
		// The menu popup is built once and reused. Its listener is replaced each time it is shown.
		if (mMenuPopupWindow == null) {
			mMenuPopupWindow = new GameMenuPopupWindow(mActivity, getYugeGame());
		}
		// Only a subclass that overrides getPopupMenuTextColor with something other than white
		// changes the menu text colour.
		if (getPopupMenuTextColor() != Color.WHITE) {// 重新设置文本颜色
			mMenuPopupWindow.setTextColor(getPopupMenuTextColor());
		}
		mMenuPopupWindow.setMenuListener(new GameMenuPopupWindow.GameMenuListener() {

			@Override
			public void onExit() {
				exitGame();
			}

			@Override
			public void onDismiss() {
				if (isUseThisTimer()){
					startTimer();
				}
				startChildTimer();
			}
		});

		mMenuPopupWindow.show();
	}

	protected int getPopupMenuTextColor() {
		return Color.WHITE;
	}

	/**
	 * 设置后台声音、背景及主游戏容器部分
	 */
	private void setupBackgroundAndMainView() {
		RelativeLayout container = (RelativeLayout) findViewById(R.id.game_view_container);

		mMainView = getGameMainView();
		mMainView.setOnScoreChangedListener(new AbsGameMainView.OnScoreChangedListener() {

			@Override
			public void onScoreChanged(int score) {
				// The main view reports a score delta, which is added to the shown total. For
				// example, "12" plus 3 shows "15". Empty text drops the delta.
				String curScore = mScoreView.getText().toString();
				if (TextUtils.isEmpty(curScore))
					return;
				int pre = Integer.parseInt(curScore);
				pre = pre + score;
				mScoreView.setText(String.valueOf(pre));
			}
		});

		mMainView.setOnChildGameOverListener(new AbsGameMainView.OnChildGameOverListener() {
			@Override
			public void onGameOver(int remainSeconds) {
				// The tick is stopped first so that no pending message counts down again after the
				// game-over popup.
				stopTimer();
				handleGameOver();
			}
		});
		mBackgoundView = getGameBackgroundView();
		// The main view stays hidden until the countdown finishes. The background is added first,
		// so the main view is drawn above it.
		mMainView.setVisibility(View.GONE);
		if (mBackgoundView != null) {
			container.addView(mBackgoundView);
		}
		container.addView(mMainView);
	}

	/**
	 * 重置计时器
	 */
	protected void resetTimeView() {
		// Normal difficulty gives 45 seconds, and any other level gives 60.
		int time = isNormalLevel()?45:60;
		mTimeView.setTag(time);
		mTimeView.setText(formatTime(time));
	}

	/**
	 * 重置计分器
	 */
	private void resetScoreView() {
		mScoreView.setText("0");
	}

	protected void startNewGame() {
		resetTimeView();

		if(isUseThisTimer()){
			startTimer();
		}
		startChildTimer();
		resetScoreView();
		playBackgroundSound();// 开始播放游戏的背景声音
	}

	private void setupCountDownView() {
		mCountDownView = (GameCountDownView) findViewById(R.id.game_count_down_view);
		mCountDownView.setProgressListener(new GameCountDownView.OnProgressListener() {
			@Override
			public void onFinished() {
				// Switches to the UI thread before touching views, since the countdown's callback
				// thread isn't fixed by this code.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mMainView.setVisibility(View.VISIBLE);
						playBackgroundSound();
						startNewGame();
					}
				});
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		mMainView.stopBackgroundSound();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(!isGameOver()){
			playBackgroundSound();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMainView.destroy();
		if (mBackgoundView != null)
			mBackgoundView.destroy();
	}

	@Override
	public boolean isOpenAndExitAnimation() {
		return true;
	}
	
	/**
	 * 开始计时器(启动游戏时自动开始计时)
	 */
	private void startTimer() {
		// 游戏已经结束则直接返回
		if (isGameOver())
			return;
		// The first decrement happens one second after start, so the full time stays on screen for
		// that second.
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * 停止计时器
	 */
	private void stopTimer() {
		// A tick is pending either as the runnable or as message 0, depending on its stage, so
		// both are removed.
		mHandler.removeCallbacks(mTimerRunnable);
		mHandler.removeMessages(0);
	}

	/**
	 * 游戏是否结束
	 */
	protected boolean isGameOver() {
		// Unboxes the tag, so the tag must already hold an Integer.
		return (Integer)mTimeView.getTag() == 0;
	}
	
	private Runnable mTimerRunnable = new CountDownRunnable();

	/**
	 * Created during activity construction on the main thread, so its messages are handled there,
	 * after loadAllResource's worker thread signals.
	 */
	private Handler mPrepareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Loading may finish after the user has left, so the countdown isn't started on a
			// finishing activity.
			if(isFinishing()){//该页面已经finish
				return;
			}
			
			mCountDownView.start();
			if (mBackgoundView != null) {
				mBackgoundView.start();
			}
		}

	};

    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Example: a tag of 6 becomes 5, plays the last-seconds sound, is stored and schedules
			// the next tick. A tag of 1 becomes 0, plays the game-over sound and ends the round
			// without storing 0 here.
			int time = (Integer) mTimeView.getTag();
			time--;

			if(isFinishing()){
				return;
			}

			if (time <= 5) {// 最后五秒,提示音会响
				if (time > 0) { //最后5秒的倒计时
					mMainView.playSound(GameSound.Common.OVER_COUNT_DOWN.name());
				} else { //结束游戏
					mMainView.playSound(GameSound.Common.GAME_OVER.name());
				}
			}

			if (time > 0) {
				mTimeView.setTag(time);
				mTimeView.setText(formatTime(time));
				// The runnable waits another second by sending message 0 again, which keeps the
				// chain to one tick per second.
				mHandler.post(mTimerRunnable);
			} else {
				handleGameOver();
			}
		}
	};

	private class CountDownRunnable implements Runnable {
		@Override
		public void run() {
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed while either popup is showing or the countdown is running.
		if (mResultSharePopupWindow != null
				&& mResultSharePopupWindow.isShowing()){
			return;// 结果分享弹框时 不予处理
		}
		if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()){
			return;// 菜单弹框时 不予处理
		}

        if (mCountDownView.isRunning()){
            return;// 开始遮罩正在运行时 不予处理
		}

        showExitConfirmDialog();
	}

    private void showExitConfirmDialog() {
        CustomAlertDialog.showConfirmDialog(
				mActivity, "提示", "确定要退出游戏吗？",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exitGame();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
    }
	
	/**
	 * 退出游戏
	 */
	private void exitGame() {
		mMainView.destroy();
		if (mBackgoundView != null)
			mBackgoundView.destroy();
		finish();
	}

	/**
	 * 异步加载所有资源（背景、声效等）
	 */
	private void loadAllResource() {
		// Loading runs off the UI thread. The message sent at the end hands control back to
		// mPrepareHandler once sounds and bitmaps are ready.
		new Thread() {
			@Override
			public void run() {
				super.run();
				mCountDownView.loadSounds(); // 倒计时声音资源加载
				mMainView.loadSounds();// 其他两声效加载
				
				if (mBackgoundView != null)
					mBackgoundView.prepareBitmaps(); // 预览背景资源加载

				mPrepareHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	protected void setGameWholeBackground(Drawable drawable) {
		View view = findViewById(R.id.game_root_layout);
		view.setBackgroundDrawable(drawable);
	}

	protected void setTimeView(String text){
		mTimeView.setText(text);
	}

	/**
	 * 顶部栏背景图片资源
	 */
	protected abstract int getTopBgResId();

	/**
	 * 获得暂停按钮位图
	 */
	protected abstract Bitmap getTopPauseBitmap();

	/**
	 * 获得后台背景View
	 */
	protected abstract AbsGameBackgroundView getGameBackgroundView();

	/**
	 * 获得Game相关主View
	 */
	protected abstract AbsGameMainView getGameMainView();

	/**
	 * 获取本游戏信息
	 * @return
	 */
	protected abstract YugeGame getYugeGame();

	/**
	 * 是否需要隐藏计分器
	 * @return
	 */
	protected boolean isHideScoreView(){
		return false;
	}

	/**
	 * 播放背景声音
	 */
	protected abstract void playBackgroundSound();

	/**
	 * 是否含有计时器
	 * @return
     */
	protected boolean isUseThisTimer(){
		// Subclasses that return false run their own timing through startChildTimer and
		// stopChildTimer, which are empty by default.
		return true;
	}

	/**
	 * 是否在子类可启动或暂停计时器
     */
	protected void startChildTimer(){
		return;
	}

	protected void stopChildTimer(){
		return;
	}
}
