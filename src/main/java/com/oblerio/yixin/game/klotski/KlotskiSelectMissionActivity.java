/*
 * Shows the mission picker grid for the sliding-block game. It first loads the game's downloadable
 * module; on success it builds the title bar and decodes the cell bitmaps on a worker thread. The
 * worker then signals mHandler, which fetches the player's ranking from the server. That ranking
 * sets mMaxPassedMission, the count of passed missions, and the grid is rebuilt from it. A local
 * broadcast can also replace this count while the screen is open. Tapping an open cell starts
 * KlotskiActivity at that mission.
 */
package com.oblerio.yixin.game.klotski;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.GameRanking;
import com.oblerio.yixin.game.GameConstants;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KlotskiSelectMissionActivity extends SlideAnimActivity {
    private List<Bitmap> mBitmapList = new ArrayList<>();
    private Bitmap mLockBitmap = null;
    private Bitmap mUnlockBitmap = null;
    private Bitmap mGuessBitmap = null;

    private GridView mGridView;
    private MyListAdapter mListAdapter;
    private int mMaxPassedMission;
    private BroadcastReceiver mLocalReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klotski_select_mission);
        // Cell images and the passed count only arrive through this load's callbacks, so the grid
        // stays empty until refreshGridView runs later.
        checkIfDownloadLib();
        setupViews();
        // Registered here and removed in onDestroy, so progress reported by the game screen
        // updates the grid while this activity exists.
        registerLocalReceiver();
    }


    private void registerLocalReceiver() {
        if (mLocalReceiver == null) {
            mLocalReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The action must match the filter built below, or the receiver never sees the
                    // event.
                    if (intent.getAction().equals("com.oblerio.yixin.game_ranking_changed")) {
                        // A missing extra gives 0, which leaves only the first cell open.
                        int missionNumber = intent.getIntExtra("game_mission", 0);
                        // The broadcast value replaces the current count outright rather than
                        // being compared with it.
                        mMaxPassedMission = missionNumber;
                        refreshGridView();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter("com.oblerio.yixin.game_ranking_changed");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mLocalReceiver, filter);
    }

    private void unregisterLocalReceiver() {
        // Any exception from unregistering is swallowed, so onDestroy always completes.
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mLocalReceiver);
        } catch (Exception ignored) {

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLocalReceiver();
    }

    /**
     * Refills the adapter with 35 integers, one per cell. populate draws from the position alone,
     * not the stored value, and cells at or past KLOTSKI_MAX_MISSIONS are rejected when tapped.
     */
    private void refreshGridView() {
        mListAdapter.clear();
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 35; i++) {
            list.add(i);
        }
        mListAdapter.addAll(list);
    }

    private void setupViews() {
        mGridView = (GridView) findViewById(R.id.select_mission_listview);
        mListAdapter = new MyListAdapter(mActivity);
        mGridView.setAdapter(mListAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cap check runs before the progress check. With mMaxPassedMission = 3,
                // positions 0 to 3 open, position 4 is refused, and tapping position 2 sends
                // mission 3.
                if (position >= GameConstants.KLOTSKI_MAX_MISSIONS) {
                    ToastUtils.showBottom(mActivity, "目前只开放30关");
                    return;
                }
                if (position > mMaxPassedMission) {
                    ToastUtils.showBottom(mActivity, "不能跳到下一关");
                    return;
                }
                Intent intent = new Intent(mActivity, KlotskiActivity.class);
                // Grid positions are 0-based, but the game screen receives a 1-based mission
                // number.
                intent.putExtra("game_mission", (position + 1));
                intent.putExtra("max_mission", mMaxPassedMission);
                startActivity(intent);
            }
        });

    }

    /**
     * Reads the stored score for the normal level as the passed-mission count.
     */
    private void queryMyGameRanking() {
        BusinessLogic.getGameRanking(YugeGame.KLOTSKI.getGameId(), String.valueOf(GameLevel.NORMAL.ordinal()),
                new ResultCallback<GameRanking>() {
                    @Override
                    public void onSuccess(GameRanking rankingInfo) {
                        int mission = 0;
                        // A null ranking or a score that won't parse as an int falls back to 0.
                        // onFail changes nothing, so the grid stays unfilled.
                        if (rankingInfo != null) {
                            try {
                                String str = rankingInfo.getScore();
                                mission = Integer.parseInt(str);
                            } catch (Exception ignored) {

                            }
                        }
                        mMaxPassedMission = mission;
                        refreshGridView();
                    }

                    @Override
                    public void onFail(int errorCode, String error) {

                    }
                });
    }

    /**
     * This Handler is built during field initialisation, so it binds to the main looper. That
     * moves the ranking query and grid refresh off the worker thread. Any message triggers the
     * query, and its contents are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            queryMyGameRanking();
        }
    };

    private void checkIfDownloadLib() {
        LibDynamicLoader loader = new LibDynamicLoader(mActivity, YugeGame.KLOTSKI.getModuleName(), true);
        loader.load(mActivity, new DownloadCallback() {
            @Override
            public void onSuccess(String path, File file) {
                // The title bar images come from the downloaded module, so they can only be set
                // once loading succeeds.
                setupTitleBar();
                // Bitmap decoding runs off the main thread. The handler is signalled only after
                // all bitmaps are assigned, so the grid is first drawn with images present.
                new Thread() {
                    @Override
                    public void run() {
                        loadAllResource();
                        mHandler.sendEmptyMessage(0);
                    }
                }.start();
            }

            @Override
            public void onProgressChanged(String filePath, long total, long progress) {

            }

            @Override
            public void onFail(String filePath, String reason) {
                // If loading fails, the reason is shown and the picker closes, since nothing on it
                // can be drawn.
                ToastUtils.showBottom(mActivity, reason);
                finish();
            }
        });

    }


    private void setupTitleBar() {
        ImageView backBtn = (ImageView) findViewById(R.id.select_mission_top_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backBtn.setImageBitmap(GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), YugeGame.KLOTSKI.getTitleBarBackImagePath()));
        TextView menuView = (TextView) findViewById(R.id.select_mission_top_text);
        menuView.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(
                GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_klotski_btn_bg_2.png")));
    }

    private void loadAllResource() {
        // Resource names are 1-based, for example i = 0 loads ic_klotski_mission_1.png.
        for (int i = 0; i < GameConstants.KLOTSKI_MAX_MISSIONS; i++) {
            String resName = String.format("ic_klotski_mission_%d.png", (i + 1));
            Bitmap bitmap = GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), resName);
            mBitmapList.add(bitmap);
        }
        mLockBitmap = GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_klotski_mission_lock.png");
        mUnlockBitmap = GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_klotski_mission_unlock.png");
        mGuessBitmap = GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_klotski_mission_bg.png");
    }

    /**
     * Recycles cell views by storing a ViewHolder in each view's tag.
     */
    private class MyListAdapter extends ListDataAdapter {
        public MyListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_klotski_select_mission_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.populate(position);
            return convertView;
        }
    }

    private class ViewHolder {
        ImageView bgImageView;
        TextView textView;

        public ViewHolder(View convertView) {
            bgImageView = (ImageView) convertView.findViewById(R.id.klotski_select_mission_list_item_iv);
            textView = (TextView) convertView.findViewById(R.id.klotski_select_mission_list_item_tv);
        }

        /**
         * Example with mMaxPassedMission = 2: positions 0 and 1 get the plain background with
         * numbers 1 and 2. Position 2 gets the unlock image with number 3. Positions 3 and up show
         * the lock and hide the number.
         */
        public void populate(int position) {
            if (position < mMaxPassedMission) {
                bgImageView.setImageBitmap(mGuessBitmap);
                //设置关卡数字
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(position + 1));
            } else if (position == mMaxPassedMission) {
                //表示当前可以用进入的关卡
                bgImageView.setImageBitmap(mUnlockBitmap);
                //设置关卡数字
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(position + 1));
            } else {
                //表示当前不能进入的关卡
                bgImageView.setImageBitmap(mLockBitmap);
                textView.setVisibility(View.GONE);
            }

        }
    }
}
