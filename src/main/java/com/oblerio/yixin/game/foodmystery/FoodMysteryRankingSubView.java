/*
 * Shows the ranking panel for the food mystery game, with a titled icon, a ranking list and a
 * start button. setupUI inflates the layout and looks up the views, which initData and
 * notifyRankingChanged then use, so setupUI must run first. initData shows the NORMAL level
 * ranking, and notifyRankingChanged reloads the list for a given level.
 */
package com.oblerio.yixin.game.foodmystery;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.view.AbsGameRankingSubView;

public class FoodMysteryRankingSubView extends AbsGameRankingSubView {
	private TextView mRankingListTitleIcon;
	private FoodMysteryGameRankingListView mFoodMysteryGameRankingListView;

	public FoodMysteryRankingSubView(Context context, YugeGame yugeGame) {
		super(context, yugeGame);
	}

	@Override
	public void initData() {
		//初始化图标
		Drawable icon = getContext().getResources().getDrawable(R.drawable.ic_food_mystery_ranking_list);
		// setCompoundDrawables draws a drawable only at the bounds already set on it, so the icon
		// is given its own minimum size here.
		icon.setBounds(new Rect(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight()));
		mRankingListTitleIcon.setCompoundDrawables(icon, null, null, null);

		mFoodMysteryGameRankingListView.setVisibility(VISIBLE);
		mFoodMysteryGameRankingListView.setGameInfo(mYugeGame, GameLevel.NORMAL);
	}

	@Override
	public void notifyRankingChanged(GameLevel gameLevel) {
		mFoodMysteryGameRankingListView.setGameInfo(mYugeGame, gameLevel);
	}

	@Override
	public void setupUI() {
		inflate(getContext(), R.layout.view_game_ranking_sub_food_mystery, this);
		mRankingListTitleIcon = (TextView) findViewById(R.id.game_ranking_this_week);
		mFoodMysteryGameRankingListView = (FoodMysteryGameRankingListView) findViewById(R.id.food_mystery_game_ranking_list_view);
		mFoodMysteryGameRankingListView.setStartBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-enables the start button one second after a click, then starts the game at
				// NORMAL level.
				mFoodMysteryGameRankingListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mFoodMysteryGameRankingListView.setStartBtnEnabled(true);
					}
				}, 1000);
				mYugeGame.start(getContext(), GameLevel.NORMAL);
			}
		});
	}
}
