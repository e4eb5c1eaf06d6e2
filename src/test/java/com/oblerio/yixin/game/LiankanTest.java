package com.oblerio.yixin.game;

import static com.oblerio.yixin.game.GameTestSupport.await;
import static com.oblerio.yixin.game.GameTestSupport.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;


/**
 * Liankan: the board is dealt in pairs of pictures, tiles are chosen by a tap, the tips show a pair
 * that can be joined, joined pairs go, and the empty board ends the game with the time sent and shown.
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
        int margin = DensityUtils.dp2px(game, 14);
        int gap = DensityUtils.dp2px(game, 4);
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
    public void theBoardIsDealtInPairsAndClearingItEndsTheGame() throws Exception {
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

        // A tapped tile shows as chosen; a second tap lets it go.
        int[] tile = groups.get(0).isEmpty() ? groups.get(1).get(0) : groups.get(0).get(0);
        GameTestSupport.tap(board, tile[0], tile[1]);
        assertEquals(55, count(tiles(frame(game, 20))));
        GameTestSupport.tap(board, tile[0], tile[1]);
        assertEquals(56, count(tiles(frame(game, 20))));

        // The tip button shows a pair that can be joined, pulsing; the normal level has two tips.
        int left = 56;
        for (String[] tip : new String[][]{{"22", "21"}, {"21", "20"}}) {
            tapTipButton(tip[0]);
            Bitmap screen = animate(500);
            assertEquals(1, GameTestSupport.areasOf(screen, GameTestSupport.colorOf("ic_liankan_main_btn_" + tip[1])).size());
            List<int[]> pulsing = pulsing(screen);
            assertEquals(2, pulsing.size());
            GameTestSupport.tap(board, pulsing.get(0)[0], pulsing.get(0)[1]);
            GameTestSupport.tap(board, pulsing.get(1)[0], pulsing.get(1)[1]);
            left -= 2;
            assertEquals(left, count(tiles(animate(600))));
        }
        tapTipButton("20");
        assertEquals(0, pulsing(animate(500)).size());

        // Two tiles of one picture go once the line joining them (three straight lines at most)
        // has been drawn; a pair that cannot be joined stays, with the second tile chosen.
        while (left > 0) {
            boolean cleared = false;
            for (int[][] pair : pairs(tiles(frame(game, 20)))) {
                GameTestSupport.tap(board, pair[0][0], pair[0][1]);
                GameTestSupport.tap(board, pair[1][0], pair[1][1]);
                int now = count(tiles(animate(600)));
                if (now == left - 2) {
                    left = now;
                    cleared = true;
                    break;
                }
                assertEquals(left - 1, now);
                GameTestSupport.tap(board, pair[1][0], pair[1][1]);
            }
            assertTrue(cleared);
        }

        // The empty board ends the game: the time taken is sent, negated so that faster ranks higher.
        await(() -> GameTestSupport.latestPopup() != null
                && GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo") != null);
        StandInBackend.Request sent = GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo");
        assertEquals("linkgame", sent.data().getString("gameId"));
        assertEquals(String.valueOf(GameLevel.NORMAL.ordinal()), sent.data().getString("gameLevel"));
        int score = Integer.parseInt(sent.data().getString("score"));
        assertTrue(score <= 0);
        TextView shown = GameTestSupport.latestPopup().findViewById(R.id.game_result_share_score);
        assertEquals(DateUtils.formatDurationSeconds(-score), shown.getText().toString());
    }

    /** Taps the tip button, found by the picture it shows (the tips in total and left). */
    private void tapTipButton(String shows) {
        List<int[]> button = GameTestSupport.areasOf(frame(game, 20), GameTestSupport.colorOf("ic_liankan_main_btn_" + shows));
        assertEquals(1, button.size());
        board.getLocationInWindow(origin);
        GameTestSupport.tap(board, (button.get(0)[0] + button.get(0)[2]) / 2f - origin[0], (button.get(0)[1] + button.get(0)[3]) / 2f - origin[1]);
    }

    /** The tiles drawn shrunk: picture at their centre, none at their corner. */
    private List<int[]> pulsing(Bitmap screen) {
        List<int[]> found = new ArrayList<int[]>();
        int corner = DensityUtils.dp2px(game, 2) - (DensityUtils.getScreenWidth(game) - 2 * DensityUtils.dp2px(game, 14)
                - 6 * DensityUtils.dp2px(game, 4)) / 7 / 2;
        for (List<int[]> group : tiles(screen)) {
            for (int[] tile : group) {
                int pixel = screen.getPixel(tile[0] + corner + origin[0], tile[1] + corner + origin[1]);
                if (!GameTestSupport.near(pixel, screen.getPixel(tile[0] + origin[0], tile[1] + origin[1]))) {
                    found.add(tile);
                }
            }
        }
        return found;
    }

    /** Moves the clock on a frame at a time, so that the joining line's animator steps to its end. */
    private Bitmap animate(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return frame(game, 0);
    }

    /** Every two tiles of one picture. */
    private static List<int[][]> pairs(List<List<int[]>> groups) {
        List<int[][]> pairs = new ArrayList<int[][]>();
        for (List<int[]> group : groups) {
            for (int a = 0; a < group.size(); a++) {
                for (int b = a + 1; b < group.size(); b++) {
                    pairs.add(new int[][]{group.get(a), group.get(b)});
                }
            }
        }
        return pairs;
    }
}
