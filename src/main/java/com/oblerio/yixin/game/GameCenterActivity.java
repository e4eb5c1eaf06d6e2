/*
 * Shows a fixed list of five games, each with a picture, name, training type, difficulty icon and
 * a live player count, and opens GameRankingActivity for the tapped game. onCreate fills the
 * adapter from loadData, so the rows exist before onResume asks the server for counts. Each reply
 * writes into mPlayerMap, keyed by game id, and redraws the list, which getView reads back. The
 * title bar holds a back button that finishes the activity and a text link that opens the
 * introduction dialog.
 */
package com.oblerio.yixin.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GameCenterActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;

    private ListDataAdapter<GameInfo> mListAdapter;

    /**
     * Player counts keyed by game id, filled in asynchronously by the queryGamePlayInfo callbacks
     * and read by getView; a game with no entry yet shows 0.
     */
    private HashMap<String, Integer> mPlayerMap = new HashMap<String, Integer>();

    /**
     * Created on first use by showGameIntroductionDialog and reused after that.
     */
    private GameIntroductionDialog mGameIntroductionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);
        setupTitleBar();
        setupListView();
    }

    private void setupTitleBar() {
        ImageView backBtn = (ImageView) findViewById(R.id.activity_game_center_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView gameIntroduction = (TextView) findViewById(R.id.activity_game_center_game_introduction);
        gameIntroduction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showGameIntroductionDialog();
            }

        });
    }

    /**
     * Caches the child views of one row so a recycled row skips its findViewById lookups.
     */
    private class GameCenterViewHolder {
        View mBackgroundImageView;
        TextView mNameView;
        ImageView gameLevel;
        TextView gameType;
        TextView playersView;

        public GameCenterViewHolder(View view) {
            mBackgroundImageView = view.findViewById(R.id.game_center_list_item_image);
            mNameView = (TextView) view.findViewById(R.id.game_center_list_item_name);
            gameType = (TextView) view.findViewById(R.id.game_center_list_item_game_type);
            playersView = (TextView) view.findViewById(R.id.game_center_list_item_players);
            gameLevel = (ImageView) view.findViewById(R.id.game_center_list_item_game_level);
        }
    }

    /**
     * Display data for one row: resId is the row background, levelResId the difficulty icon, and
     * game supplies the id that keys mPlayerMap and the value passed to the ranking screen.
     */
    private class GameInfo {
        String name;
        int resId;
        YugeGame game;
        String gameType;
        int levelResId;
    }

    private class GameCenterAdapter extends ListDataAdapter<GameInfo> {

        public GameCenterAdapter(Context context) {
            super(context);
        }

        /**
         * Reuses convertView when the list recycles a row, finding its holder through the view
         * tag; only new rows are inflated and tagged.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GameCenterViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_game_center_list_item, null);
                holder = new GameCenterViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GameCenterViewHolder) convertView.getTag();
            }
            GameInfo item = getItem(position);

            holder.mNameView.setText(item.name);
            holder.gameType.setText(item.gameType);

            holder.mBackgroundImageView.setBackgroundResource(item.resId);
            holder.gameLevel.setImageResource(item.levelResId);
            // If the reply for this game has not arrived, the count is 0; once a callback stores
            // 37, the row shows 37 followed by the fixed suffix. Every entry from loadData sets
            // game, which this line needs.
            int count = mPlayerMap.containsKey(item.game.getGameId()) ? mPlayerMap.get(item.game.getGameId()) : 0;
            holder.playersView.setText(String.valueOf(count) + "人在玩");
            return convertView;
        }
    }

    /**
     * Fills the adapter synchronously, so the rows exist by the time onResume queries the player
     * counts.
     */
    private void setupListView() {
        mListView = (ListView) findViewById(R.id.activity_game_center_list_view);
        mListAdapter = new GameCenterAdapter(mActivity);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        List<GameInfo> data = loadData();
        mListAdapter.addAll(data);
    }

    /**
     * Runs on every return to the foreground, for example back from the ranking screen, so the
     * counts are fetched again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryGamePlayInfo();
    }

    /**
     * Builds the five entries; the list order comes from the add calls below, not from the order
     * in which the entries are built.
     */
    private List<GameInfo> loadData() {
        List<GameInfo> data = new ArrayList<GameCenterActivity.GameInfo>();

        GameInfo lostFish = new GameInfo();
        lostFish.name = "迷失的鱼群";
        lostFish.resId = R.drawable.ic_game_center_lost_fish;
        lostFish.game = YugeGame.LOST_FISH;
        lostFish.gameType = "注意力训练";
        lostFish.levelResId = R.drawable.ic_game_center_level_easy;

        GameInfo colorMatch = new GameInfo();
        colorMatch.name = "颜色速配";
        colorMatch.resId = R.drawable.ic_game_center_color_match;
        colorMatch.game = YugeGame.COLOR_MATCH;
        colorMatch.gameType = "灵活性训练";
        colorMatch.levelResId = R.drawable.ic_game_center_level_difficult;

        GameInfo foodMystery = new GameInfo();
        foodMystery.name = "食物迷踪";
        foodMystery.resId = R.drawable.ic_game_center_food_mystery;
        foodMystery.game = YugeGame.FOOD_MYSTERY;
        foodMystery.gameType = "记忆力训练";
        foodMystery.levelResId = R.drawable.ic_game_center_level_medium;

        GameInfo klotski = new GameInfo();
        klotski.name = "极速救援";
        klotski.resId = R.drawable.ic_game_center_klotski;
        klotski.game = YugeGame.KLOTSKI;
        klotski.gameType = "逻辑性训练";
        klotski.levelResId = R.drawable.ic_game_center_level_medium;

        GameInfo liankan = new GameInfo();
        liankan.name = "健康连连看";
        liankan.resId = R.drawable.ic_game_center_liankan;
        liankan.game = YugeGame.LIANKAN;
        liankan.gameType = "注意力训练";
        liankan.levelResId = R.drawable.ic_game_center_level_easy;

        data.add(liankan);
        data.add(klotski);
        data.add(lostFish);
        data.add(colorMatch);
        data.add(foodMystery);
        return data;
    }

    /**
     * Sends one request per game. Each callback updates only its own entry and redraws the whole
     * list, so the list redraws once per reply, in whatever order the replies arrive.
     */
    private void queryGamePlayInfo() {
        final List<GameInfo> data = mListAdapter.getData();
        for (final GameInfo each : data) {
            if (each.game == null) {
                continue;
            }
            BusinessLogic.fetchTotalPlayers(each.game.getGameId(), new ResultCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject info) {
                    // A null reply counts as 0, and optInt also yields 0 when the key is missing
                    // or cannot be read as an int.
                    int playerCount = (info != null) ? info.optInt("playerCount") : 0;
                    mPlayerMap.put(each.game.getGameId(), playerCount);
                    mListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(int code, String error) {

                }
            });
        }
    }

    /**
     * The tapped position maps straight to an adapter item; GameRankingActivity must read the game
     * back under the "yuge_game" key.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, GameRankingActivity.class);
        GameInfo gameInfo = mListAdapter.getItem(position);
        intent.putExtra("yuge_game", gameInfo.game);
        startActivity(intent);
    }

    private void showGameIntroductionDialog() {
        if (mGameIntroductionDialog == null) {
            mGameIntroductionDialog = new GameIntroductionDialog(mActivity);
        }
        mGameIntroductionDialog.show();
    }
}
