/*
 * Shows a paged leaderboard for one game level, with the viewer's own score and rank above it.
 * setGameInfo resets the state and starts two requests: one for a page of LIMIT players at an
 * offset equal to the adapter's row count, and one for the viewer's own ranking. Each page is
 * first folded into mFinalRanking by reranking and then appended to the adapter. Later pages
 * arrive through the list's load-more callback. The semaphore field allows one page request at a
 * time, and replacing it makes results of requests made for an earlier level be ignored. Rows
 * reuse a ViewHolder kept in each row view's tag.
 */
package com.oblerio.yixin.game.klotski;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.GamePlayerInfo;
import com.oblerio.yixin.core.model.GameRanking;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class KlotskiGameRankingListView extends LinearLayout{
    /**
     * Page size for each player request; offsets advance by the number of rows already in the
     * adapter.
     */
    private static int LIMIT = 60;

    private RefreshableListView mListView;
    private TextView mMyRankingView;
    private TextView mMyScoreView;
    private ImageView mStartButton;
    private AsyncListAdapter mListAdapter;
    private YugeGame mYugeGame;
    /**
     * Rank badge bitmaps keyed by zero-based row position 0 to 9, filled by prepareBitmaps from
     * the current game's module.
     */
    private Map<Integer, Bitmap> mRankingMap = new HashMap<>();
    private GameLevel mGameLevel = GameLevel.NORMAL;
    /**
     * Permit for the single page request allowed in flight; setGameInfo swaps in a new instance so
     * callbacks can tell whether they are stale.
     */
    private Semaphore mSemaphore = new Semaphore(1);
    /**
     * Maps a score to the first 1-based position of that score in the loaded list; reranking
     * rebuilds it for each page.
     */
    private Map<Integer, Integer> mFinalRanking = new HashMap<>();

    public KlotskiGameRankingListView(Context context) {
        super(context);
        setupUI();
    }

    public KlotskiGameRankingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI();
    }

    private void setupUI() {
        View.inflate(this.getContext(), R.layout.view_klotski_game_ranking_single_listview, this);

        mMyRankingView = (TextView) findViewById(R.id.game_ranking_my_ranking);
        mMyScoreView = (TextView) findViewById(R.id.game_ranking_my_score);
        mListView = (RefreshableListView) findViewById(R.id.game_ranking_single_list_view);
        mStartButton = (ImageView) findViewById(R.id.game_ranking_single_list_start_btn);

        mListAdapter = new GameRankingSingleListAdapter(this.getContext(), mListView);
        mListView.setAdapter(mListAdapter);
        mListView.setLoadMoreThreshold(0);
        mListView.setRefreshMode(1);
        // Pulling down only ends the refresh at once; reaching the end loads the next page through
        // onLoading, which reads mYugeGame and so needs setGameInfo to have run.
        mListView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                mListView.stopRefresh();
            }

            @Override
            public void onLoading() {
                queryGamePlayTopInfo(mYugeGame.getGameId(), mGameLevel, true);
            }

            @Override
            public void onCancel() {

            }
        });

        // Starts in the no-record state until queryMyGameRanking returns a score.
        refreshScoreView("", 0);
    }

    private void prepareBitmaps() {
        mRankingMap.clear();
        // Row position i gets the badge file numbered i + 1, so position 0 shows ranking_1.
        for (int i = 0; i < 10; i++) {
            mRankingMap.put(i, GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(), String.format("ic_klotski_ranking_%d.png", i + 1)));
        }
    }

    private void refreshScoreView(String score, int ranking) {
        // An empty score means no record: the rank text shows a fixed message, and the score view
        // is hidden but keeps its space.
        if (TextUtils.isEmpty(score)) {
            mMyRankingView.setText("您没有得分记录");
            mMyScoreView.setVisibility(View.INVISIBLE);
        } else {
            mMyScoreView.setVisibility(View.VISIBLE);
            mMyScoreView.setText("已过：" + score + "关");
            mMyRankingView.setText("我的排名：" + ranking);
        }
    }

    private void queryGamePlayTopInfo(String gameId, final GameLevel level, final boolean isPullRefresh) {
        final Semaphore semaphore = mSemaphore;
        // If a request already holds the permit, the call does nothing, so repeated load-more
        // triggers never fetch the same offset twice at once.
        if (semaphore.tryAcquire()) {
            showLoading(isPullRefresh);
            // The offset is the number of rows already shown, so after two full pages of 60 the
            // next request starts at 120.
            int offset = mListAdapter.getCount();
            BusinessLogic.fetchGamePlayerInfos(gameId, String.valueOf(level.ordinal()), offset, LIMIT, new ResultCallback<List<GamePlayerInfo>>() {
                @Override
                public void onSuccess(List<GamePlayerInfo> gamePlayerInfos) {
                    hideLoading(isPullRefresh);
                    // The level changed while this request ran: release the old permit and drop
                    // its rows.
                    if (semaphore != mSemaphore) {
                        semaphore.release();
                        return;
                    }

                    // An empty load-more page shows a no-more-rows toast and leaves the list
                    // unchanged.
                    if (gamePlayerInfos.isEmpty() && isPullRefresh) {
                        ToastUtils.showBottom(getContext(), "没有更多了");
                        mSemaphore.release();
                        return;
                    }

                    if (gamePlayerInfos != null && !gamePlayerInfos.isEmpty()) {
                        // reranking must run before setData because it combines the rows already
                        // in the adapter with this page.
                        reranking(gamePlayerInfos);
                        setData(gamePlayerInfos);
                    }

                    mSemaphore.release();
                }

                @Override
                public void onFail(int code, String msg) {
                    // On failure only the indicator and the permit are released; the list is
                    // unchanged, so a later load-more asks for the same offset again.
                    hideLoading(isPullRefresh);
                    semaphore.release();
                }
            });
        }
    }

    private void queryMyGameRanking(GameLevel level) {
        BusinessLogic.getGameRanking(mYugeGame.getGameId(), String.valueOf(level.ordinal()), new ResultCallback<GameRanking>() {
            @Override
            public void onSuccess(GameRanking gameRanking) {
                if (gameRanking != null) {
                    // A score found in the local map shows the first position where that score
                    // appears in the loaded list, so equal scores share a rank; otherwise the
                    // server's ranking is shown. Which one is used depends on the pages loaded
                    // when this response arrives.
                    if (mFinalRanking.containsKey(Integer.valueOf(gameRanking.getScore()))) {
                        refreshScoreView(gameRanking.getScore(), mFinalRanking.get(Integer.valueOf(gameRanking.getScore())));
                    } else {
                        refreshScoreView(gameRanking.getScore(), gameRanking.getMyRanking());
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    private void showLoading(boolean isPullRefresh) {
        // Only load-more requests drive the list's loading indicator; the first query from
        // setGameInfo shows none.
        if (isPullRefresh) {
            mListView.startLoading();
        }
    }

    private void hideLoading(boolean isPullRefresh) {
        if (isPullRefresh) {
            mListView.finishLoading(true);
        }
    }

    public void setData(List<GamePlayerInfo> infos) {
        mListAdapter.addAll(infos);
    }

    private ViewHolder getHolder(View view) {
        // The holder is cached in the row view's tag so a recycled row skips the findViewById
        // lookups.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        return holder;
    }

    /**
     * The game must be set before prepareBitmaps() and refreshView(), which read its module name.
     * The adapter is cleared before the query so paging restarts at offset 0. A page request still
     * in flight is discarded, because a new semaphore is used for this level.
     */
    public void setGameInfo(YugeGame game, GameLevel level) {
        mYugeGame = game;
        mGameLevel = level;
        prepareBitmaps();
        refreshView();
        // With a fresh permit, the new query can run even while an earlier request still holds the
        // old one.
        mSemaphore = new Semaphore(1);
        mListAdapter.clear();
        queryGamePlayTopInfo(mYugeGame.getGameId(), level, false);
        // Runs alongside the page request; queryMyGameRanking uses whatever mFinalRanking holds
        // when its answer arrives.
        queryMyGameRanking(level);
    }

    public void refreshView() {
        mStartButton.setImageBitmap(GameUtil.getBitmapFromResPath(mYugeGame.getModuleName(), "ic_klotski_start_game.png"));
    }

    private class GameRankingSingleListAdapter extends AsyncListAdapter<GamePlayerInfo> {
        public GameRankingSingleListAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A recycled convertView is reused as it is; only a new row is inflated, without a
                // parent.
                view = mInflater.inflate(R.layout.view_klotski_game_ranking_single_list_item, null);
            }

            getHolder(view).populate(position);
            return view;
        }
    }

    private class ViewHolder {
        SimpleDraweeView headImageView;
        TextView rankingTextView;
        ImageView rankingImageView;
        TextView nameView;
        TextView scoreView;

        public ViewHolder(View view) {
            headImageView = (SimpleDraweeView) view.findViewById(R.id.ranking_single_list_item_head_image);
            rankingTextView = (TextView) view.findViewById(R.id.ranking_single_list_item_ranking_tv);
            rankingImageView = (ImageView) view.findViewById(R.id.ranking_single_list_item_ranking_iv);
            nameView = (TextView) view.findViewById(R.id.ranking_single_list_item_name);
            scoreView = (TextView) view.findViewById(R.id.ranking_single_list_item_score);
        }

        public void populate(int position) {
            GamePlayerInfo info = (GamePlayerInfo) mListAdapter.getItem(position);
            headImageView.setImageURI(info.getAccountInfo().getImageUrl());
            nameView.setText(info.getAccountInfo().getAccountName());
            scoreView.setText(info.getScore() + "关");
            // The first ten rows show a badge image and later rows show the number position + 1,
            // e.g. position 10 shows 11. These numbers follow list order, not mFinalRanking.
            if (position < 10) {
                rankingTextView.setVisibility(View.GONE);
                rankingImageView.setVisibility(View.VISIBLE);
                rankingImageView.setImageBitmap(mRankingMap.get(position));
            } else {
                rankingTextView.setVisibility(View.VISIBLE);
                rankingImageView.setVisibility(View.GONE);
                rankingTextView.setText(String.valueOf(position + 1));
            }
        }
    }

    public void setStartBtnClickListener(OnClickListener listener) {
        mStartButton.setOnClickListener(listener);
    }

    public void setStartBtnEnabled(boolean enable) {
        mStartButton.setEnabled(enable);
    }

    // Maps each score to the first (1-based) position at which it appears in the combined list.
    public void reranking(List<GamePlayerInfo> infos) {
        // The copy is the adapter's rows followed by the new page, in the order they will have
        // once setData appends it.
        List<GamePlayerInfo> copy = new ArrayList(mListAdapter.getData());
        copy.addAll(infos);
        mFinalRanking.clear();

        if (!copy.isEmpty()) {
            int size = copy.size();
            for (int i = 0; i < size; i++) {
                GamePlayerInfo info = copy.get(i);
                // Only the first occurrence of a score is kept; e.g. scores 12, 12, 10, 10, 9 give
                // {12=1, 10=3, 9=5}.
                if (!mFinalRanking.containsKey(info.getScore())) {
                    mFinalRanking.put(info.getScore(), i + 1);
                }
            }
        }
    }
}
