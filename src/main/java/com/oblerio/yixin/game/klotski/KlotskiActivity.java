/*
 * Hosts a puzzle game screen whose levels ("missions") come from the GameData.json asset and whose
 * images come from a resource module fetched through LibDynamicLoader. Startup runs in a fixed
 * order. onCreate builds the views, then the module load succeeds and the title bar is wired.
 * After that a worker thread parses the level data and scales the piece bitmaps, and the UI thread
 * hands them to KlotskiGameMainView and opens the first mission. changeMission is the single path
 * for starting, replaying or advancing a level, and it gates progress on mMaxPassedMission, which
 * the game view's pass callback raises.
 */
package com.oblerio.yixin.game.klotski;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.IoUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.game.GameConstants;
import com.oblerio.yixin.game.GameMenuPopupWindow;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.klotski.model.GameData;
import com.oblerio.yixin.game.klotski.model.Item;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class KlotskiActivity extends SlideAnimActivity {
    private RelativeLayout mContainer; // 游戏容器

    KlotskiGameMainView mGameView;
    private TextView mTitleView;     // 关卡名字
    private TextView mBestStepView;     // 最优步数
    private TextView mCurrentStepView;    // 当前步数

    private GameMenuPopupWindow mMenuPopupWindow;       // 游戏中的设置弹框
    private KlotskiGameResultPopupWindow mResultSharePopupWindow;  // 游戏成功后的结果分享弹框
    /**
     * Keyed by mission number parsed from the JSON keys; filled once on the worker thread and
     * afterwards read on the UI thread through changeMission.
     */
    private Map<Integer, GameData> mGameDataMap = new HashMap<>();  // 游戏数据
    private int mCurrentMission;  // 当前关卡
    /**
     * Starts from the "max_mission" extra, 0 when absent; a mission n can be opened only while n
     * <= mMaxPassedMission + 1.
     */
    private int mMaxPassedMission; // 最大通过的关卡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 游戏固定全屏显示
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klotski);
        // 获取最大成功数
        mMaxPassedMission = getIntent().getIntExtra("max_mission", 0);
        // Must run before checkIfDownloadLib, because the load success path uses mGameView and the
        // step views created here.
        setupViews();
        // 检测资源包是否需要下载
        checkIfDownloadLib();
    }

    /**
     * 解析Intent获取当前要玩的关卡
     */
    private int parseMissionFromIntent() {
        // Falls back to mission 0 when there is no intent or no "game_mission" extra.
        if (getIntent() != null) {
            return getIntent().getIntExtra("game_mission", 0);
        }

        return 0;
    }
    
    private void changeBgColor(){
        View rootView = findViewById(R.id.activity_klotski_root);
        // Missions up to 10 (including 0) and anything above 30 share the first color; 11–20 and
        // 21–30 each get their own.
        if(mCurrentMission <= 10){
            rootView.setBackgroundColor(0xff8f7e7e);
        } else if( mCurrentMission <=20){
            rootView.setBackgroundColor(0xff828f7e);
        } else if( mCurrentMission <=30){
            rootView.setBackgroundColor(0xff7e898f);
        } else {
            rootView.setBackgroundColor(0xff8f7e7e);
        }
    }


    private void setupViews() {
        // 最优步数
        mBestStepView = findViewById(R.id.klotski_best_step);
        Bitmap bestStepBg = GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_klotski_btn_bg_1.png");
        mBestStepView.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(bestStepBg));

        mCurrentStepView = findViewById(R.id.klotski_current_step);
        Bitmap currentStepBg = GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(),"ic_klotski_btn_bg_1.png");
        mCurrentStepView.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(currentStepBg));

        mContainer = findViewById(R.id.game_view_container);
        // The view is attached now but gets its bitmaps and items only after the resource module
        // has loaded.
        mGameView = new KlotskiGameMainView(mActivity);
        mGameView.setStepListener(new KlotskiGameMainView.KlotskiGameListener() {
            @Override
            public void onStepChanged(int step) {
                mCurrentStepView.setText("当前步数：" + step);
            }

            @Override
            public void onGamePass(int totalSteps) {
                // The popup is built before mMaxPassedMission is raised, so it receives the
                // maximum as it stood before this pass; clearing mission 4 with a maximum of 3
                // passes 4 and 3, and the maximum then becomes 4.
                showResultSharePopup();
                if (mCurrentMission > mMaxPassedMission) {
                    mMaxPassedMission = mCurrentMission;
                }
            }
        });
        // 游戏View
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The height from DensityUtils.getGameViewHeight replaces WRAP_CONTENT, so the view does
        // not size to its content.
        layoutParams.height = DensityUtils.getGameViewHeight(mActivity);
        mContainer.addView(mGameView, layoutParams);

        // 一些按钮设置
        ImageView nextMissionButton = findViewById(R.id.klotski_next_mission);
        nextMissionButton.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(),"ic_klotski_main_next.png")));
        nextMissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through changeMission, so skipping past an unpassed mission or past the
                // mission cap only shows a toast.
                changeMission(mCurrentMission + 1);
            }
        });
        ImageView replayButton = findViewById(R.id.klotski_replay);
        replayButton.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(),"ic_klotski_main_reset.png")));
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaying reloads the same mission's items and resets the step display to 0.
                changeMission(mCurrentMission);
            }
        });
    }

    private void initGameData() {
        try {
            // Each top-level key is a mission number, and each value carries targetStep and an
            // items array, which fastjson parses into Item objects.
            InputStream inputStream = getResources().getAssets().open("GameData.json");
            JSONObject object = new JSONObject(IoUtils.readStreamToString(inputStream));
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                GameData gameData = new GameData();
                // optInt yields 0 when targetStep is missing.
                gameData.setTargetStep(object.optJSONObject(key).optInt("targetStep"));
                gameData.setItems(JSON.parseArray(object.optJSONObject(key).optString("items"),Item.class));

                // A non-numeric key throws here, and the catch below then ends the loop, keeping
                // only the missions parsed before it.
                mGameDataMap.put(Integer.parseInt(key), gameData);
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or malformed JSON, is only printed and leaves
            // mGameDataMap partly or wholly empty.
            e.printStackTrace();
        }
    }

    private void refreshCurrentStepView(int step) {
        mCurrentStepView.setText("当前步数：" + step);
    }

    private void refreshBestStepView(int bestStep) {
        mBestStepView.setText("最优步数：" + bestStep);
    }

    private void refreshTitleView(int mission) {
        String numberText = String.valueOf(mission);
        // Pads single-digit numbers, so mission 7 shows as "关卡07" and mission 12 as "关卡12".
        if (mission < 10) {
            numberText = "0" + mission;
        }
        mTitleView.setText("关卡" + numberText);
    }

    /**
     * 设置Title区域
     */
    private void setupTitleBar() {
        ImageView backButton = findViewById(R.id.klotski_top_back);
        backButton.setImageBitmap(GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), YugeGame.KLOTSKI.getTitleBarBackImagePath()));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView settingButton = findViewById(R.id.klotski_top_setting);
        settingButton.setImageBitmap(GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(),"ic_klotski_main_setting.png"));
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopup();
            }
        });
        // Assigned only here, so setupTitleBar has to run before the first changeMission refreshes
        // the title.
        mTitleView = findViewById(R.id.klotski_top_text);
        Bitmap bg = GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_klotski_btn_bg_2.png");
        mTitleView.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(bg));
    }

    /**
     * 切换关卡
     */
    private void changeMission(int newMission) {
        // The cap is checked first, then progression.
        if (newMission > GameConstants.KLOTSKI_MAX_MISSIONS) {
            ToastUtils.showBottom(mActivity, "目前只开放30关");
            return;
        }

        // With mMaxPassedMission at 3, mission 4 is allowed and mission 5 is refused; replaying
        // any passed mission is still allowed.
        if (newMission > mMaxPassedMission + 1) {
            ToastUtils.showBottom(mActivity, "不能直接跳到下一关");
            return;
        }

        mCurrentMission = newMission;
        // Relies on initGameData having filled the map for this mission number.
        GameData gameData = mGameDataMap.get(mCurrentMission);
        mGameView.setGameItems(gameData.getItems());
        refreshBestStepView(gameData.getTargetStep());
        refreshCurrentStepView(0);
        refreshTitleView(newMission);
        changeBgColor();
    }

    /**
     * 准备图形
     */
    private Map<String, Bitmap> prepareBitmaps() {
        Map<String, Bitmap> bitmapMap = new HashMap<>();
        bitmapMap.put("exit", GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_klotski_background_exit.png"));
        bitmapMap.put("ambulance_horizontal", GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_game_klotski_car_ambulance_horizontal.png"));
        bitmapMap.put("ambulance_vertical", GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_game_klotski_car_ambulance_vertical.png"));
        bitmapMap.put("car_horizontal", GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_game_klotski_car_car_horizontal.png"));
        bitmapMap.put("car_vertical", GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_game_klotski_car_car_vertical.png"));
        bitmapMap.put("bus_horizontal", GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_game_klotski_car_bus_horizontal.png"));
        bitmapMap.put("bus_vertical", GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_game_klotski_car_bus_vertical.png"));
        bitmapMap.put("suv_horizontal", GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_game_klotski_car_suv_horizontal.png"));
        bitmapMap.put("suv_vertical", GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_game_klotski_car_suv_vertical.png"));
        // 按方块边长缩放图片，使图片短边等于一个方块的宽度
        int width = KlotskiGameMainView.calSquareWidth();
        for (Map.Entry<String, Bitmap> entry : bitmapMap.entrySet()) {
            Bitmap bitmap = entry.getValue();
            // With a square width of 120 and a 240×480 bitmap, the shorter side is 240 and the
            // ratio is 0.5, giving 120×240, so the piece spans two squares.
            int shorterSideLen = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float ratio = (float) width / (float) shorterSideLen;
            Bitmap newBitmap = BitmapUtils.scaleBitmapByRatio(bitmap, ratio, true);
            // Putting onto an existing key only replaces its value, so the map is not structurally
            // changed while its entries are being iterated.
            bitmapMap.put(entry.getKey(), newBitmap);
        }

        return bitmapMap;
    }

    private void checkIfDownloadLib() {
        LibDynamicLoader loader = new LibDynamicLoader(mActivity, YugeGame.KLOTSKI.getModuleName(), true);
        loader.load(mActivity, new DownloadCallback() {
            @Override
            public void onProgressChanged(String url, long progress, long total) {
            }

            @Override
            public void onSuccess(String url, File outputFile) {
                // Runs on the callback's thread before the worker starts, so mTitleView exists by
                // the time the mission is opened.
                setupTitleBar();
                // JSON parsing and bitmap scaling run off the UI thread; their results come back
                // through runOnUiThread, so the map is complete before changeMission reads it.
                new Thread() {
                    @Override
                    public void run() {
                        // 初始化游戏数据
                        initGameData();
                        final Map<String, Bitmap> bitmapMap = prepareBitmaps();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mGameView.setBitmaps(bitmapMap);
                                playBackgroundSound();
                                // The first mission also passes through the progression check in
                                // changeMission.
                                changeMission(parseMissionFromIntent());
                            }
                        });
                    }
                }.start();
            }

            @Override
            public void onFail(String url, String message) {
                // On failure the message is shown and the activity closes instead of running
                // without the module's images.
                ToastUtils.showBottom(mActivity, message);
                finish();
            }
        });
    }

    /**
     * 播放游戏背景音乐
     */
    public void playBackgroundSound() {
        // Also called from onRestart; the first start happens after the load succeeds rather than
        // in onCreate.
        mGameView.playBackgroundSound();
    }

    private void showMenuPopup() {
        // Created once and reused, while the listener is set again on every show.
        if (mMenuPopupWindow == null) {
            mMenuPopupWindow = new GameMenuPopupWindow(mActivity, YugeGame.KLOTSKI);
            mMenuPopupWindow.setTextColor(0xff571313);
            mMenuPopupWindow.setButtonWidth(DensityUtils.dp2px(mActivity, 145.0F));
        }
        mMenuPopupWindow.setMenuListener(new GameMenuPopupWindow.GameMenuListener() {
            @Override
            public void onExit() {
                // Exiting from the menu asks for confirmation first.
                showExitConfirmDialog();
            }

            @Override
            public void onDismiss() {
            }
        });
        mMenuPopupWindow.show();
    }

    private void showResultSharePopup() {
        // A new popup is created on every pass, replacing the reference that onBackPressed checks.
        mResultSharePopupWindow = new KlotskiGameResultPopupWindow(mActivity, mCurrentMission, mMaxPassedMission);
        mResultSharePopupWindow.setMenuListener(new KlotskiGameResultPopupWindow.KlotskiGameMenuListener() {
            @Override
            public void onBackToMain() {
                finish();
            }

            @Override
            public void onNextMission() {
                changeMission(mCurrentMission + 1);
            }

            @Override
            public void onReplay() {
                changeMission(mCurrentMission);
            }
        });
        mResultSharePopupWindow.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止游戏背景声音
        mGameView.stopBackgroundSound();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 启动游戏背景声音
        playBackgroundSound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the game view's resources after the base class has finished its own teardown.
        mGameView.destroy();
    }

    @Override
    public void onBackPressed() {
        // While either popup is showing, back presses that reach the activity are ignored.
        if (null != mResultSharePopupWindow && mResultSharePopupWindow.isShowing()) {
            return;
        }
        if (null != mMenuPopupWindow && mMenuPopupWindow.isShowing()) {
            return;
        }

        super.onBackPressed();
    }

    private void showExitConfirmDialog() {
        // Only the confirm action finishes the activity; the second listener does nothing.
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确定要退出游戏吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
