package com.oblerio.yixin.game;

import static com.oblerio.yixin.game.GameTestSupport.await;
import static com.oblerio.yixin.game.GameTestSupport.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.game.liankan.LiankanActivity;
import com.oblerio.yixin.game.liankan.LiankanGameMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;


/**
 * Liankan: the board is dealt in pairs of pictures and tiles are chosen by a tap. (Clearing a pair
 * that needs the joining line waits for the line's animator, which this host does not step.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiankanTest {

    private LiankanActivity game;
    private View board;
    private final int[] origin = new int[2];

    /**
     * The tiles on screen, grouped by picture: {centreX, centreY} in the board's coordinates. The
     * board is 7 columns of square tiles 4 dp apart inside 14 dp margins; each cell's centre shows
     * which picture, if any, it holds.
     */
    private List<List<int[]>> tiles(Bitmap screen) {
        List<List<int[]>> groups = new ArrayList<List<int[]>>();
        for (int i = 0; i < 20; i++) {
            groups.add(new ArrayList<int[]>());
        }
        board.getLocationInWindow(origin);
        int margin = DensityUtils.dip2px(game, 14);
        int gap = DensityUtils.dip2px(game, 4);
        int size = (DensityUtils.getScreenWidth(game) - 2 * margin - 6 * gap) / 7;
        for (int row = 0; row < 8; row++) {
            for (int column = 0; column < 7; column++) {
                int x = margin + column * (size + gap) + size / 2;
                int y = margin + row * (size + gap) + size / 2;
                int pixel = screen.getPixel(x + origin[0], y + origin[1]);
                for (int i = 1; i <= 20; i++) {
                    if (GameTestSupport.near(pixel, GameTestSupport.colorOf("ic_liankan_main_icon_" + i))) {
                        groups.get(i - 1).add(new int[]{x, y});
                    }
                }
            }
        }
        return groups;
    }

    private int count(List<List<int[]>> groups) {
        int n = 0;
        for (List<int[]> group : groups) {
            n += group.size();
        }
        return n;
    }

    @Test
    public void theBoardIsDealtInPairsAndATileIsChosenByATap() throws Exception {
        GameTestSupport.signedInPlayer("连连看选手");
        Intent intent = GameTestSupport.startFromRanking(YugeGame.LIANKAN);
        assertEquals(LiankanActivity.class.getName(), intent.getComponent().getClassName());
        game = Robolectric.buildActivity(LiankanActivity.class, intent).setup().get();
        ViewGroup container = game.findViewById(R.id.game_view_container);
        board = container.getChildAt(container.getChildCount() - 1);
        assertTrue(board instanceof LiankanGameMainView);
        await(() -> board.getVisibility() == View.VISIBLE);
        // The normal level is a board of 8 rows of 7 tiles, each picture an even number of times.
        List<List<int[]>> groups = tiles(frame(game, 20));
        assertEquals(56, count(groups));
        for (List<int[]> group : groups) {
            assertEquals(0, group.size() % 2);
        }

        // A tapped tile shows as chosen; a second tap lets it go.
        int[] tile = groups.get(0).isEmpty() ? groups.get(1).get(0) : groups.get(0).get(0);
        GameTestSupport.tap(board, tile[0], tile[1]);
        assertEquals(55, count(tiles(frame(game, 20))));
        GameTestSupport.tap(board, tile[0], tile[1]);
        assertEquals(56, count(tiles(frame(game, 20))));
    }
}
