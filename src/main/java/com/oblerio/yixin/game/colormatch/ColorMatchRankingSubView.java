/*
 * Reuses the lost fish game's ranking sub view unchanged, passing the context and game data
 * straight through.
 */
package com.oblerio.yixin.game.colormatch;

import android.content.Context;

import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.game.lostfish.LostFishRankingSubView;

public class ColorMatchRankingSubView extends LostFishRankingSubView {

    public ColorMatchRankingSubView(Context context, YugeGame data) {
        super(context, data);
    }
}
