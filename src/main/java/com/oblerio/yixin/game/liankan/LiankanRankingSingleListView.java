/*
 * Reuses the lost-fish ranking list, recoloring its start button and level label and showing
 * scores as durations.
 */
package com.oblerio.yixin.game.liankan;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.game.lostfish.LostFishRankingSingleListView;

public class LiankanRankingSingleListView extends LostFishRankingSingleListView {

    public LiankanRankingSingleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        mStartButton.setTextColor(Color.parseColor("#8D622E"));
        mStartButton.setBackgroundResource(R.drawable.bg_game_ranking_single_list_btn2);
        mLevelView.setTextColor(Color.parseColor("#ffffff"));
        mLevelView.setBackgroundColor(Color.parseColor("#E6B87B"));
    }

    @Override
    protected String getFormatScore(String score) {
        // Stored scores are negated seconds, so "-95" is shown as 95 seconds. A non-numeric score
        // makes parseInt throw.
        return DateUtils.formatDurationSeconds(Math.abs(Integer.parseInt(score)));
    }

}
