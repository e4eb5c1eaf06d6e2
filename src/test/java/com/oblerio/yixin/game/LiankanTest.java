package com.oblerio.yixin.game;

import static com.oblerio.yixin.game.GameTestSupport.await;
import static com.oblerio.yixin.game.GameTestSupport.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.game.liankan.LiankanActivity;
import com.oblerio.yixin.game.liankan.LiankanGameMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

/**
 * Liankan: two equal tiles that a line of at most three segments joins are cleared; when the board
 * is empty the time taken is sent (negated, so faster ranks higher) and shown.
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

    /** Tries pairs of equal tiles until one pair is cleared; true if one was. */
    private boolean clearOnePair() {
        List<List<int[]>> groups = tiles(frame(game, 20));
        int before = count(groups);
        for (List<int[]> group : groups) {
            for (int a = 0; a < group.size(); a++) {
                for (int b = a + 1; b < group.size(); b++) {
                    GameTestSupport.tap(board, group.get(a)[0], group.get(a)[1]);
                    GameTestSupport.tap(board, group.get(b)[0], group.get(b)[1]);
                    if (count(tiles(frame(game, 700))) < before || GameTestSupport.latestPopup() != null) {
                        return true;
                    }
                    // Not joined: the second tile stays chosen; a tap lets it go.
                    GameTestSupport.tap(board, group.get(b)[0], group.get(b)[1]);
                }
            }
        }
        return false;
    }

    @Test
    public void joiningEqualTilesClearsTheBoardAndSendsTheTime() throws Exception {
        StandInBackend backend = GameTestSupport.signedInPlayer("连连看选手");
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

        int pairs = 0;
        while (GameTestSupport.latestPopup() == null) {
            assertTrue(clearOnePair());
            pairs++;
            assertTrue(pairs <= 28);
        }
        assertEquals(28, pairs);
        View result = GameTestSupport.latestPopup();
        await(() -> GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo") != null);
        StandInBackend.Request sent = GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo");
        assertEquals("linkgame", sent.data().getString("gameId"));
        int seconds = -Integer.parseInt(sent.data().getString("score"));
        assertTrue(seconds >= 0);
        assertNotNull(result);
        assertEquals(DateUtils.formatDurationSeconds(seconds), ((TextView) result.findViewById(R.id.game_result_share_score)).getText().toString());
    }
}
