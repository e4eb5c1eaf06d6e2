/*
 * Shows the leaderboard for one game at one difficulty level as a paged list, with the current
 * player's own score and rank above it. setGameInfo clears the list and starts two independent
 * requests: the first page of top players, and the player's own ranking. The list's bottom
 * load-more fetches more pages, using the number of real rows as the offset. A single-permit
 * semaphore allows one page request at a time, and a generation counter turns a late reply for an
 * earlier game or level into a fresh query instead of showing it. Ranks in the rows and in the
 * own-score line come from mFinalRanking, where tied scores share the position of their first
 * holder among all loaded rows.
 */
package com.oblerio.yixin.game.lostfish;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.GamePlayerInfo;
import com.oblerio.yixin.core.model.GameRanking;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.YugeGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class LostFishRankingSingleListView extends LinearLayout {
    /**
     * Page size for each top-player request; the offset sent with it counts only real rows, so
     * pages follow each other in steps of 60.
     */
    private static int LIMIT = 60;
    /**
     * Number of blank rows appended after an empty load-more; they carry no account id, so rows
     * draw them with empty text and no avatar.
     */
    private static final int PLACE_HOLDER_COUNT = 2;

    private RefreshableListView mListView;
    private AsyncListAdapter mListAdapter;
    private YugeGame mYugeGame;
    private GameLevel mGameLevel = GameLevel.NORMAL;
    public TextView mLevelView;
    private TextView mDescView;
    private TextView mRankingView;
    private TextView mScoreView;
    private View mMyScoreView;
    public Button mStartButton;
    /**
     * One permit means at most one top-player fetch is in flight; a call that finds it taken
     * returns without fetching, so a load-more fired during a fetch is dropped.
     */
    private Semaphore mSemaphore = new Semaphore(1);
    /**
     * Bumped on every setGameInfo call, so a fetch started for an earlier game or level is discarded.
     */
    private int mFetchGeneration = 0;
    /**
     * Maps a score to the display rank of its first holder in the loaded list; reranking rebuilds
     * it, and both row rendering and the own-score line read it.
     */
    private Map<Integer,Integer> mFinalRanking = new HashMap<Integer, Integer>();

    public LostFishRankingSingleListView(Context context) {
        super(context);
        setupUI();
    }

    public LostFishRankingSingleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI();
    }

    private void setupUI() {
        inflate(getContext(), R.layout.view_game_ranking_single_listview, this);
        mLevelView = (TextView) findViewById(R.id.game_ranking_single_list_view_level);
        mMyScoreView = findViewById(R.id.game_ranking_single_list_view_my_score_layout);
        mDescView = (TextView) findViewById(R.id.game_ranking_single_list_view_ranking_desc);
        mRankingView = (TextView) findViewById(R.id.game_ranking_single_list_view_ranking);
        mScoreView = (TextView) findViewById(R.id.game_ranking_single_list_view_score);
        mListView = (RefreshableListView) findViewById(R.id.game_ranking_single_list_view);
        mStartButton = (Button) findViewById(R.id.game_ranking_single_list_start_btn);
        mListAdapter = new GameRankingSingleListAdapter(getContext(),mListView);
        mListView.setAdapter(mListAdapter);
        mListView.setLoadMoreThreshold(0);
        mListView.setRefreshMode(1);
        mListView.setFootLoadingText("\n\n");
        mListView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh ends at once without a request; new rows come only from
                // setGameInfo or the bottom load-more.
                mListView.stopRefresh();
            }

            @Override
            public void onLoading() {
                // Requires setGameInfo to have run first, since mYugeGame starts out null.
                queryGamePlayTopInfo(mYugeGame.getGameId(),mGameLevel,true);
            }

            @Override
            public void onCancel() {

            }
        });
        // Starts with the no-score text ("You have no score record") and the own-score row hidden
        // until queryMyGameRanking reports a score.
        refreshScoreView("",0);
    }

    private void refreshScoreView(String score ,int ranking){
        // An empty score string means the player has no record; the rank argument is then ignored.
        if(TextUtils.isEmpty(score)){
            mDescView.setText("您没有得分记录");
            mMyScoreView.setVisibility(GONE);
        }else{
            mDescView.setText("您的排名");
            mMyScoreView.setVisibility(VISIBLE);
            mScoreView.setText(getFormatScore(score));
            mRankingView.setText(String.valueOf(ranking));
        }
    }

    protected String getFormatScore(String score){
        return score +"分";
    }

    private void queryGamePlayTopInfo(final String gameId, final GameLevel gameLevel, final boolean isPullRefresh){
        if(mSemaphore.tryAcquire()){
            showLoading(isPullRefresh);
            // Offset excludes placeholder rows: for example, 60 real rows plus 2 placeholders
            // gives offset 60, not 62.
            int count = mListAdapter.getCount() - getAddedPlaceHolder().size();
            final int generation = mFetchGeneration;
            BusinessLogic.fetchGamePlayerInfos(gameId, String.valueOf(gameLevel.ordinal()), count, LIMIT, new ResultCallback<List<GamePlayerInfo>>() {
                @Override
                public void onSuccess(List<GamePlayerInfo> result) {
                    hideLoading(isPullRefresh);
                    // The game or level changed while this request was out: the result is dropped,
                    // the permit is freed first so the nested call can take it, and the current
                    // level is queried again, starting from the list that setGameInfo cleared.
                    if(generation != mFetchGeneration){
                        mSemaphore.release();
                        queryGamePlayTopInfo(mYugeGame.getGameId(),mGameLevel,false);
                        return;
                    }
                    // An empty page from a load-more shows "no more" and adds placeholders only if
                    // none exist, so repeated empty pages don't stack them; an empty non-pull
                    // result changes nothing.
                    if(result.isEmpty() && isPullRefresh){
                        ToastUtils.showBottom(getContext(),"没有更多了");
                        if(getAddedPlaceHolder().isEmpty()){
                            addEmptyPlaceHolder();
                        }
                    }else{
                        if(result!=null && !result.isEmpty()){
                            // Placeholders are removed before reranking so they take no rank
                            // positions and don't end up between real pages.
                            removeEmptyPlaceHolder();
                            reranking(result);
                            setData(result);
                        }
                    }
                    // The permit is released only after the list is updated, so the next fetch
                    // computes its offset from the rows just added.
                    mSemaphore.release();
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    hideLoading(isPullRefresh);
                    mSemaphore.release();
                    // Release comes before the re-query so that call can take the permit; a
                    // failure in the current generation ends without a retry.
                    if(generation != mFetchGeneration){
                        queryGamePlayTopInfo(mYugeGame.getGameId(),mGameLevel,false);
                    }
                }
            });
        }
    }

    private void addEmptyPlaceHolder(){
        for(int index = 0; index < PLACE_HOLDER_COUNT; ++ index){
            GamePlayerInfo gamePlayerInfo = new GamePlayerInfo();
            UserInfo info = new UserInfo();
            // No account id is set, so getAddedPlaceHolder and populate treat this row as a
            // placeholder.
            info.setAccountName("");
            gamePlayerInfo.setAccountInfo(info);
            mListAdapter.add(gamePlayerInfo);
        }
        mListAdapter.notifyDataSetChanged();
    }

    private void removeEmptyPlaceHolder(){
        List<GamePlayerInfo> list = getAddedPlaceHolder();
        if(!list.isEmpty()){
            // Removes the rows directly from the adapter's backing list; on the success path
            // setData adds to the same list right after.
            mListAdapter.getData().removeAll(list);
        }
    }

    // Placeholder rows are the ones without an account id.
    private List<GamePlayerInfo> getAddedPlaceHolder(){
        List<GamePlayerInfo> tmpList = new ArrayList<GamePlayerInfo>();
        if(mListAdapter != null && mListAdapter.getData().size() > 0){
            for(Object obj : mListAdapter.getData()){
                // An item that is not a GamePlayerInfo, or has no account info, throws here and is
                // skipped by the empty catch.
                try {
                    GamePlayerInfo gamePlayerInfo = (GamePlayerInfo) obj;
                    if(TextUtils.isEmpty(gamePlayerInfo.getAccountInfo().getAccountId())){
                        tmpList.add(gamePlayerInfo);
                    }
                }catch (Exception e){

                }
            }
        }
        return tmpList;
    }

    private void queryMyGameRanking(final GameLevel gameLevel){
        BusinessLogic.getGameRanking(mYugeGame.getGameId(),String.valueOf(gameLevel.ordinal()),new ResultCallback<GameRanking>() {
            @Override
            public void onSuccess(GameRanking result) {
                if(result != null){
                    // A tie in the loaded list overrides the server rank so the own-score line
                    // matches the rows; e.g. with loaded scores 100, 90, 90 and the player on 90,
                    // it shows 2. The score string is parsed as the integer key.
                    if(mFinalRanking.containsKey(Integer.valueOf(result.getScore()))){
                        refreshScoreView(result.getScore(),mFinalRanking.get(Integer.valueOf(result.getScore())));
                    } else {
                        refreshScoreView(result.getScore(),result.getMyRanking());
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
    }

    private void showLoading(boolean isPullRefresh){
        // Only load-more fetches drive the list's footer indicator; the initial load and
        // re-queries show none.
        if(isPullRefresh){
            mListView.startLoading();
        }
    }

    private void hideLoading(boolean isPullRefresh){
        if(isPullRefresh){
            mListView.finishLoading(true);
        }
    }

    public void setData(List<GamePlayerInfo> data){
        mListAdapter.addAll(data);
    }

    /**
     * Reuses the ViewHolder cached in the row's tag, creating and caching one the first time a
     * view is seen.
     */
    private ViewHolder getHolder(View convertView) {
        Object obj = convertView.getTag();
        if (obj == null) {
            obj = new ViewHolder(convertView);
            convertView.setTag(obj);
        }
        return (ViewHolder) obj;
    }

    private boolean isPlaceHolder(String accountId){
        return TextUtils.isEmpty(accountId);
    }

    private class GameRankingSingleListAdapter extends AsyncListAdapter<GamePlayerInfo> {
        public GameRankingSingleListAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.view_game_ranking_single_list_item, null);
            }
            ViewHolder holder = getHolder(view);
            holder.populate(this.getItem(position));
            return view;
        }
    }

    private class ViewHolder{
        SimpleDraweeView headImageView;
        TextView rankingView;
        TextView nameView;
        TextView scoreView;

        public ViewHolder( View view){
            headImageView = (SimpleDraweeView) view.findViewById(R.id.ranking_single_list_item_head_image);
            rankingView = (TextView) view.findViewById(R.id.ranking_single_list_item_ranking);
            nameView =  (TextView) view.findViewById(R.id.ranking_single_list_item_name);
            scoreView = (TextView) view.findViewById(R.id.ranking_single_list_item_score);
        }

        public void populate(GamePlayerInfo gamePlayerInfo){
            // Placeholders are blanked field by field, since a recycled view may still hold a
            // previous player's data.
            if(isPlaceHolder(gamePlayerInfo.getAccountInfo().getAccountId())){
                nameView.setText("");
                scoreView.setText("");
                rankingView.setText("");
                headImageView.setImageBitmap(null);
            } else {
                String url =  gamePlayerInfo.getAccountInfo().getImageUrl();
                Uri actualUri = FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image);
                // A player with no image URL gets the bundled default head drawable as a resource
                // URI, so both cases go through the same Fresco load.
                Uri uri = TextUtils.isEmpty(url)? actualUri : Uri.parse(url);
                String uriString = uri.toString();
                FrescoImageLoader.loadUrl(uriString, headImageView);
                nameView.setText(gamePlayerInfo.getAccountInfo().getAccountName());
                scoreView.setText(getFormatScore(String.valueOf(gamePlayerInfo.getScore())));
                // If the score is missing from mFinalRanking, the ranking text and size are left
                // as the recycled view had them.
                if(mFinalRanking.containsKey(gamePlayerInfo.getScore())){
                    String rankingText =  String.valueOf(mFinalRanking.get(gamePlayerInfo.getScore()));
                    rankingView.setText(rankingText);
                    // Text shrinks as the rank gains digits: 1000 and up uses size 10, 100 to 999
                    // uses 12, and smaller ranks use 14.
                    if(rankingText.length() >= 4){
                        rankingView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.common_size_10));
                    }else if(rankingText.length() >= 3){
                        rankingView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.common_size_12));
                    }else{
                        rankingView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.common_size_14));
                    }
                }
            }
        }
    }

    public void setGameInfo(YugeGame game,GameLevel level){
        mYugeGame = game;
        mGameLevel = level;
        refreshView();
        // Bumped before the new query starts, so any reply to an earlier call sees a mismatch and
        // re-queries.
        mFetchGeneration++;
        // Clearing first makes the new query start at offset 0.
        mListAdapter.clear();
        // If an earlier fetch still holds the semaphore, this query runs once that fetch returns.
        queryGamePlayTopInfo(mYugeGame.getGameId(),level,false);
        // Runs alongside the list fetch, so its reply may read mFinalRanking before or after the
        // first page has been ranked.
        queryMyGameRanking(level);
    }

    public void refreshView(){
        // Button reads "<level> difficulty start", and the level label shows the level's text
        // alone.
        mStartButton.setText(mGameLevel.getText() + "难度开始");
        mLevelView.setText(mGameLevel.getText());
    }

    public void setStartBtnClickListener(OnClickListener onClickListener){
        mStartButton.setOnClickListener(onClickListener);
    }

    public void setStartBtnEnabled(boolean enabled){
        mStartButton.setEnabled(enabled);
    }

    // Players with equal scores share the ranking of the first one in the list.
    public void reranking(List<GamePlayerInfo> data){
        // Ranks follow list order across the loaded rows plus the new page; e.g. scores 100, 90,
        // 90, 80 map 100 to 1, 90 to 2 and 80 to 4.
        List<GamePlayerInfo> dataList = new ArrayList<GamePlayerInfo>(mListAdapter.getData());
        dataList.addAll(data);
        // Rebuilt from scratch for each page, so earlier entries keep the same ranks as the list
        // grows.
        mFinalRanking.clear();
        if(!dataList.isEmpty()){
            for(int index =0 ; index < dataList.size(); ++ index){
                GamePlayerInfo gamePlayerInfo = dataList.get(index);
                if(!mFinalRanking.containsKey(gamePlayerInfo.getScore())){
                    mFinalRanking.put(gamePlayerInfo.getScore(),index + 1);
                }
            }
        }
    }

}
