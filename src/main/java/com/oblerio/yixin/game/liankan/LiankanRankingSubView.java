/*
 * Shows two ranking lists side by side, bound to the normal and hard levels, each with a start
 * button that launches the game at its level. After a start tap, both buttons stay disabled for a
 * second, which blocks a second launch from quick repeat taps. initData and notifyRankingChanged
 * push the game and level into the matching list.
 */
package com.oblerio.yixin.game.liankan;

import android.content.Context;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.view.AbsGameRankingSubView;

public class LiankanRankingSubView extends AbsGameRankingSubView {

    private LiankanRankingSingleListView mNormalLevelListView;
    private LiankanRankingSingleListView mHardLevelListView;

    public LiankanRankingSubView(Context context, YugeGame game) {
        super(context, game);
    }

    /**
     * Loads both levels' rankings. Both lists are assigned in setupUI, so that must have run
     * first.
     */
    @Override
    public void initData() {
        notifyRankingChanged(GameLevel.NORMAL);
        notifyRankingChanged(GameLevel.HARD);
    }

    @Override
    public void notifyRankingChanged(GameLevel level) {
        // Levels other than NORMAL and HARD are ignored.
        if (level == GameLevel.NORMAL) {
            mNormalLevelListView.setGameInfo(mYugeGame, level);
        } else if (level == GameLevel.HARD) {
            mHardLevelListView.setGameInfo(mYugeGame, level);
        }
    }

    @Override
    public void setupUI() {
        View.inflate(getContext(), R.layout.view_game_ranking_sub_liankan, this);
        mNormalLevelListView = (LiankanRankingSingleListView) findViewById(R.id.game_ranking_left_list_view);
        mHardLevelListView = (LiankanRankingSingleListView) findViewById(R.id.game_ranking_right_list_view);
        mNormalLevelListView.setStartBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are disabled, not just this one, so the other level can't be
                // started during the same second.
                mHardLevelListView.setStartBtnEnabled(false);
                mNormalLevelListView.setStartBtnEnabled(false);

                // The re-enable runs 1000 ms later on the view's handler, whether or not the game
                // screen has opened.
                mNormalLevelListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNormalLevelListView.setStartBtnEnabled(true);
                        mHardLevelListView.setStartBtnEnabled(true);
                    }
                }, 1000);
                mYugeGame.start(getContext(), GameLevel.NORMAL);
            }
        });

        mHardLevelListView.setStartBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This mirrors the normal-level handler, but launches at HARD.
                mNormalLevelListView.setStartBtnEnabled(false);
                mHardLevelListView.setStartBtnEnabled(false);

                mHardLevelListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNormalLevelListView.setStartBtnEnabled(true);
                        mHardLevelListView.setStartBtnEnabled(true);
                    }
                }, 1000);
                mYugeGame.start(getContext(), GameLevel.HARD);
            }
        });
    }
}
