/*
 * Builds a game's ranking detail view by reflection, from the class name that
 * game.getRankingSubView() returns.
 */
package com.oblerio.yixin.game;

import android.content.Context;

import com.oblerio.yixin.game.view.AbsGameRankingSubView;

import java.lang.reflect.Constructor;

/**
 * 游戏对应的排行榜详细View类工厂
 */
public class GameGankingSubViewFactory {

    /**
     * The class needs a public (Context, YugeGame) constructor. Any failure returns null, and the
     * cast to T is not checked here.
     */
    public static <T extends AbsGameRankingSubView> T createSubView(Context context, YugeGame game) {
        AbsGameRankingSubView subView = null;
        String subViewClass = game.getRankingSubView();
        try {
            Class<?> clazz = Class.forName(subViewClass);
            Constructor<?> constructor = clazz.getConstructor(Context.class, YugeGame.class);
            subView = (AbsGameRankingSubView) constructor.newInstance(context, game);
        } catch (Exception e) {

        }
        return (T) subView;
    }
}
