/*
 * Abstract base for ranking panels that hold the shared game object and build their layout during
 * construction.
 */
package com.oblerio.yixin.game.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.oblerio.yixin.game.GameLevel;
import com.oblerio.yixin.game.YugeGame;

public abstract class AbsGameRankingSubView extends LinearLayout {

    protected YugeGame mYugeGame;

    public AbsGameRankingSubView(Context context, YugeGame game) {
        super(context);
        // The game is assigned before setupUI runs, so subclass setupUI can use it. Subclass field
        // initializers have not run yet at that point.
        mYugeGame = game;
        setupUI();
    }

    public abstract void notifyRankingChanged(GameLevel level);

    public abstract void setupUI();

    public abstract void initData();
}
