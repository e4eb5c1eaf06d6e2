/*
 * Hosts two single-level ranking lists for the same game, one for normal and one for hard
 * difficulty. initData loads both, and notifyRankingChanged reloads only the list for the given
 * level; any other level is ignored. Either start button launches the game at its own level and
 * disables both buttons for 1000 ms. During that window neither list can start a second game.
 */
package com.oblerio.yixin.game.lostfish;

import android.content.Context;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.view.AbsGameRankingSubView;

public class LostFishRankingSubView extends AbsGameRankingSubView {
    private LostFishRankingSingleListView mNormalLevelListView;
    private LostFishRankingSingleListView mHardLevelListView;

    public LostFishRankingSubView(Context context, YugeGame yugeGame) {
        super(context, yugeGame);
    }

    @Override
    public void initData() {
        notifyRankingChanged(GameLevel.NORMAL);
        notifyRankingChanged(GameLevel.HARD);
    }

    @Override
    public void notifyRankingChanged(GameLevel gameLevel) {
        // Both list fields are assigned in setupUI, so it must have run before this method is
        // called.
        if(gameLevel == GameLevel.NORMAL){
           mNormalLevelListView.setGameInfo(mYugeGame,gameLevel);
        }else if(gameLevel == GameLevel.HARD){
            mHardLevelListView.setGameInfo(mYugeGame,gameLevel);
        }
    }

    @Override
    public void setupUI() {
        inflate(getContext(), R.layout.view_game_ranking_sub_lost_fish,this);
        mNormalLevelListView = (LostFishRankingSingleListView) findViewById(R.id.game_ranking_left_list_view);
        mHardLevelListView = (LostFishRankingSingleListView) findViewById(R.id.game_ranking_right_list_view);
        mNormalLevelListView.setStartBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are disabled, not only the tapped one, so the other level can't
                // start in the same window.
                mHardLevelListView.setStartBtnEnabled(false);
                mNormalLevelListView.setStartBtnEnabled(false);
                // Re-enables both buttons after 1000 ms; the post is tied to the normal list's
                // view, and the hard listener posts on its own list in the same way.
                mNormalLevelListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNormalLevelListView.setStartBtnEnabled(true);
                        mHardLevelListView.setStartBtnEnabled(true);
                    }
                },1000);
                mYugeGame.start(getContext(),GameLevel.NORMAL);
            }
        });
        mHardLevelListView.setStartBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNormalLevelListView.setStartBtnEnabled(false);
                mHardLevelListView.setStartBtnEnabled(false);
                mHardLevelListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNormalLevelListView.setStartBtnEnabled(true);
                        mHardLevelListView.setStartBtnEnabled(true);
                    }
                },1000);
                mYugeGame.start(getContext(),GameLevel.HARD);
            }
        });
    }
}
