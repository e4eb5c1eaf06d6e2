/*
 * Shows one game level's score ranking as a paged list, plus a row for the current account's own
 * score. setGameInfo must run first: it swaps in a fresh one-permit semaphore, empties the
 * adapter, then requests the first page and the account's own ranking side by side. Each later
 * page comes from the list's load-more callback, skipping the rows already held. Before a page is
 * appended, reranking rebuilds mFinalRanking, the score-to-rank map that both the list rows and
 * the own-score row read.
 */
package com.oblerio.yixin.game.foodmystery;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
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
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.GamePlayerInfo;
import com.oblerio.yixin.core.model.GameRanking;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.YugeGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * RankingListView
 * 
 */
public class FoodMysteryGameRankingListView extends LinearLayout {

	/**
	 * Page size passed to every fetch.
	 */
	private static int LIMIT = 60;

	private AsyncListAdapter mListAdapter;

	private RefreshableListView mListView;

	private YugeGame mYugeGame;
	private GameLevel mGameLevel = GameLevel.NORMAL;

	private ImageView mStartButton;
	private TextView mDescView;

	private View mMyScoreViewLayout;
	private SimpleDraweeView mMyHeadView;
	private TextView mMyNameTextView;
	private TextView mMyScoreView;
	private TextView mMyRankingView;

	/**
	 * One permit, so only one page request is in flight at a time. setGameInfo swaps in a new
	 * instance, and the callbacks compare against it to spot replies meant for an earlier game.
	 */
	private Semaphore mSemaphore = new Semaphore(1);

	public FoodMysteryGameRankingListView(Context context) {
		super(context);
		setupUI();
	}

	public FoodMysteryGameRankingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI();
	}

	private void setupUI() {

		inflate(getContext(), R.layout.view_food_mystery_game_ranking_single_listview, this);

		mDescView = (TextView) findViewById(R.id.game_ranking_single_list_view_my_score_layout_ranking_desc);

		mMyScoreViewLayout = findViewById(R.id.game_ranking_single_list_view_my_score_layout);
		mMyRankingView = (TextView) findViewById(R.id.ranking_single_list_item_my_score_layout_ranking);
		mMyHeadView = (SimpleDraweeView) findViewById(R.id.ranking_single_list_item_my_score_layout_head_image);
		mMyNameTextView = (TextView) findViewById(R.id.ranking_single_list_item_my_score_layout_name);
		mMyScoreView = (TextView) findViewById(R.id.ranking_single_list_item_my_score_layout_score);

		mListView = (RefreshableListView) findViewById(R.id.game_ranking_single_list_view);

		// listView init.
		mStartButton = (ImageView) findViewById(R.id.game_ranking_single_list_start_btn);
		mListAdapter = new GameRankingSingleListAdapter(getContext(), mListView);
		mListView.setAdapter(mListAdapter);
		mListView.setLoadMoreThreshold(0);
		mListView.setRefreshMode(1);
		mListView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh only ends the gesture; new rows come from onLoading.
				mListView.stopRefresh();
			}

			@Override
			public void onLoading() {
				// Uses mYugeGame, so this relies on setGameInfo having been called.
				queryGamePlayTopInfo(mYugeGame.getGameId(), mGameLevel, true);
			}

			@Override
			public void onCancel() {

			}
		});
		// An empty score starts the view in its no-record state until queryMyGameRanking returns.
		refreshScoreView("", 0);
	}

	private void refreshScoreView(String score, int ranking) {
		// An empty or null score shows the fixed message and hides the score row. Otherwise the
		// row gets the score and rank, plus the head image and name read locally for the signed-in
		// account, from the doctor or the user profile depending on AccountType.
		if (TextUtils.isEmpty(score)) {
			mDescView.setVisibility(View.VISIBLE);
			mDescView.setText("\u60a8\u6ca1\u6709\u5f97\u5206\u8bb0\u5f55");
			mMyScoreViewLayout.setVisibility(View.GONE);
		} else {
			mDescView.setVisibility(View.GONE);
			mMyScoreViewLayout.setVisibility(View.VISIBLE);
			mMyScoreView.setText(score + "\u5206");
			mMyRankingView.setText(String.valueOf(ranking));
			if (AccountType.isDoctor()) {
				DocDetailInfo infoDoc = BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId(getContext()));
				FrescoImageLoader.loadUrl(infoDoc.getBasicInfo().getImageUrl(), mMyHeadView, 0, 0);
				mMyNameTextView.setText(infoDoc.getName());
			} else {
				UserDetailInfo infoUser = BusinessLogic.getUserDetailInfoFromLocal(SessionStore.getAccountId(getContext()));
				FrescoImageLoader.loadUrl(infoUser.getBasicInfo().getImageUrl(), mMyHeadView, 0, 0);
				mMyNameTextView.setText(infoUser.getBasicInfo().getAccountName());
			}
		}

	}

	private void queryGamePlayTopInfo(String gameId, GameLevel level, final boolean isPullRefresh) {
		// The permit is captured locally so the callbacks release the same instance that was
		// acquired, even if setGameInfo replaces the field in between.
		final Semaphore semaphore = mSemaphore;
		// If a request is already running, this call is dropped, not queued.
		if (!semaphore.tryAcquire()) {
			return;
		}
		showLoading(isPullRefresh);
		// The offset equals the rows already held: after two full pages of 60, skip is 120.
		int skip = mListAdapter.getCount();
		BusinessLogic.fetchGamePlayerInfos(gameId, String.valueOf(level.ordinal()), skip, LIMIT, new ResultCallback<List<GamePlayerInfo>>() {
			@Override
			public void onSuccess(List<GamePlayerInfo> result) {
				hideLoading(isPullRefresh);
				if (semaphore != mSemaphore) {
					// A newer setGameInfo replaced the permit; this page belongs to the old game.
					semaphore.release();
					return;
				}
				// Only a user-triggered load gets the toast; an empty first page just leaves the
				// list empty.
				if (result.isEmpty() && isPullRefresh) {
					ToastUtils.showBottom(getContext(), "\u6ca1\u6709\u66f4\u591a\u4e86");
					mSemaphore.release();
					return;
				}
				if (result != null && !result.isEmpty()) {
					// Ranks are computed over existing rows plus this page before addAll. Rows
					// drawn after the add therefore already find their score in the map.
					reranking(result);
					setData(result);
				}
				mSemaphore.release();
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				hideLoading(isPullRefresh);
				semaphore.release();
			}
		});
	}

	private void queryMyGameRanking(GameLevel level) {
		BusinessLogic.getGameRanking(mYugeGame.getGameId(), String.valueOf(level.ordinal()), new ResultCallback<GameRanking>() {
			@Override
			public void onSuccess(GameRanking result) {
				if (null != result) {
					if (mFinalRanking.containsKey(Integer.valueOf(result.getScore()))) {
						// Prefers the rank derived from the loaded list, so a tied score matches
						// the list. If the map lacks the score, for example because the first page
						// hasn't arrived yet, the server's own rank is used.
						refreshScoreView(result.getScore(), mFinalRanking.get(Integer.valueOf(result.getScore())));
					} else {
						refreshScoreView(result.getScore(), result.getMyRanking());
					}
				}
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
			}
		});
	}

	private void showLoading(boolean isPullRefresh) {
		if (isPullRefresh) {
			mListView.startLoading();
		}
	}

	private void hideLoading(boolean isPullRefresh) {
		if (isPullRefresh) {
			mListView.finishLoading(true);
		}
	}

	public void setData(List<GamePlayerInfo> result) {
		mListAdapter.addAll(result);
	}

	private class GameRankingSingleListAdapter extends AsyncListAdapter<GamePlayerInfo> {

		public GameRankingSingleListAdapter(Context context, AbsListView listView) {
			super(context, listView);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycles convert views; getHolder caches the holder in the view's tag.
			if (view == null) {
				view = mInflater.inflate(R.layout.view_food_mystery_game_ranking_single_list_item, null);
			}
			getHolder(view).populate(getItem(position));
			return view;
		}

	}

	private ViewHolder getHolder(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		if (viewHolder == null) {
			viewHolder = new ViewHolder(view);
			view.setTag(viewHolder);
		}
		return viewHolder;
	}

	private class ViewHolder {
		SimpleDraweeView headImageView;
		TextView rankingView;
		TextView nameView;
		TextView scoreView;

		public ViewHolder(View view) {
			headImageView = (SimpleDraweeView) view.findViewById(R.id.ranking_single_list_item_head_image);
			rankingView = (TextView) view.findViewById(R.id.ranking_single_list_item_ranking);
			nameView = (TextView) view.findViewById(R.id.ranking_single_list_item_name);
			scoreView = (TextView) view.findViewById(R.id.ranking_single_list_item_score);
		}

		public void populate(GamePlayerInfo info) {
			headImageView.setImageURI(info.getAccountInfo().getImageUrl());
			nameView.setText(info.getAccountInfo().getAccountName());
			scoreView.setText(String.valueOf(info.getScore()) + "\u5206");
			// Rank text and size are set only when the score is in mFinalRanking. The size shrinks
			// with the digit count: rank 1250 uses common_size_10, 125 uses common_size_12 and 12
			// uses common_size_14.
			if (mFinalRanking.containsKey(info.getScore())) {
				String ranking = String.valueOf(mFinalRanking.get(info.getScore()));
				rankingView.setText(ranking);
				if (ranking.length() >= 4) {
					rankingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_size_10));
				} else if (ranking.length() >= 3) {
					rankingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_size_12));
				} else {
					rankingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.common_size_14));
				}
			}
		}
	}

	public void refreshView() {

	}

	public void setGameInfo(YugeGame yugeGame, GameLevel gameLevel) {
		this.mYugeGame = yugeGame;
		this.mGameLevel = gameLevel;
		refreshView();
		// Replacing the semaphore before clearing and querying makes any reply still in flight for
		// the previous game fail the identity check in onSuccess. It also frees a permit for the
		// new first page.
		mSemaphore = new Semaphore(1);
		// Clearing resets the skip offset to 0.
		mListAdapter.clear();
		queryGamePlayTopInfo(mYugeGame.getGameId(), gameLevel, false);
		queryMyGameRanking(gameLevel);
	}

	public void setStartBtnEnabled(boolean isEnabled) {
		mStartButton.setEnabled(isEnabled);
	}

	public void setStartBtnClickListener(OnClickListener l) {
		mStartButton.setOnClickListener(l);
	}

	/**
	 * Maps a score to its rank and is rebuilt by reranking. Field initializers run before the
	 * constructors call setupUI, so the map exists before any row is drawn.
	 */
	private Map<Integer, Integer> mFinalRanking = new HashMap<Integer, Integer>();

	/**
	 * Gives each score the 1-based position of its first occurrence in list order, so ties share a
	 * rank and the next score skips ahead. Scores 90, 90, 80 map to 90→1 and 80→3.
	 */
	public void reranking(List<GamePlayerInfo> result) {
		List<GamePlayerInfo> listData = new ArrayList<GamePlayerInfo>(mListAdapter.getData());
		listData.addAll(result);
		mFinalRanking.clear();
		if (listData.isEmpty()) {
			return;
		}
		
		for (int i = 0; i < listData.size(); i++) {
			GamePlayerInfo info = listData.get(i);
			if (!mFinalRanking.containsKey(info.getScore())) {
				mFinalRanking.put(info.getScore(), i + 1);
			}
		}
	}
}
