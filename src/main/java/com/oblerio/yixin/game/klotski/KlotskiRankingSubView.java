/*
 * Shows the Klotski page of the ranking screen by wrapping a KlotskiGameRankingListView. setupUI
 * inflates the layout and finds the views that initData and notifyRankingChanged use later.
 * initData skins the title and loads the NORMAL level. notifyRankingChanged reloads the list for
 * the given level, which restarts its paging.
 */
package com.oblerio.yixin.game.klotski;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.view.AbsGameRankingSubView;

public class KlotskiRankingSubView extends AbsGameRankingSubView{
    private TextView mTitleView;
    private KlotskiGameRankingListView mListView;

    public KlotskiRankingSubView(Context context, YugeGame game) {
        super(context, game);
    }

    @Override
    public void initData() {
        // The title background always comes from the KLOTSKI module, whatever mYugeGame is.
        mTitleView.setBackgroundDrawable(BitmapUtils.bitmapToDrawable(GameUtil.getBitmapFromResPath(YugeGame.KLOTSKI.getModuleName(), "ic_klotski_btn_bg_2.png")));
        mListView.setGameInfo(mYugeGame, GameLevel.NORMAL);
    }

    @Override
    public void notifyRankingChanged(GameLevel level) {
        mListView.setGameInfo(mYugeGame, level);
    }

    @Override
    public void setupUI() {
        View.inflate(this.getContext(), R.layout.view_game_ranking_sub_klotski, this);

        mTitleView = (TextView) findViewById(R.id.game_ranking_this_week);
        mListView = (KlotskiGameRankingListView) findViewById(R.id.klotski_game_ranking_list_view);
        mListView.setStartBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button is enabled again 1000 ms after each tap, while the game starts
                // at once on the NORMAL level.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setStartBtnEnabled(true);
                    }
                }, 1000);
                mYugeGame.start(KlotskiRankingSubView.this.getContext(), GameLevel.NORMAL);
            }
        });
    }
}
