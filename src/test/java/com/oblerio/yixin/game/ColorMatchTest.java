/*
 * Plays the colour match game through rendered screens. GameTestSupport signs in a player and
 * builds the start intent the ranking screen would send. The test finds the match button in a
 * captured bitmap by its drawable's colour and taps the centre of that area, converted to board
 * coordinates. After five answers it advances one-second frames until the result popup appears,
 * then checks the sent play-info request and the popup against the top bar. Last, it starts
 * another game and checks that a tap during its countdown scores nothing.
 */
package com.oblerio.yixin.game;

import static com.oblerio.yixin.game.GameTestSupport.await;
import static com.oblerio.yixin.game.GameTestSupport.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.game.colormatch.ColorMatchActivity;
import com.oblerio.yixin.game.colormatch.ColorMatchGameMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import backend.StandInBackend;

/** Colour match: answers are taken on the two buttons, and when the 45 s run out the score is sent and shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorMatchTest {

    @Test
    public void answersScoreUntilTheTimeRunsOut() throws Exception {
        StandInBackend backend = GameTestSupport.signedInPlayer("配色能手");
        Intent intent = GameTestSupport.startFromRanking(YugeGame.COLOR_MATCH);
        assertEquals(ColorMatchActivity.class.getName(), intent.getComponent().getClassName());
        ColorMatchActivity game = Robolectric.buildActivity(ColorMatchActivity.class, intent).setup().get();
        ViewGroup container = game.findViewById(R.id.game_view_container);
        // The board is taken as the container's last child, and the next line checks its type.
        View board = container.getChildAt(container.getChildCount() - 1);
        assertTrue(board instanceof ColorMatchGameMainView);
        await(() -> board.getVisibility() == View.VISIBLE);
        TextView time = game.findViewById(R.id.game_top_time);
        TextView score = game.findViewById(R.id.game_top_score);
        assertEquals("00:45", time.getText().toString());

        int answered = 0;
        for (int round = 0; round < 5; round++) {
            Bitmap screen = frame(game, 1100);
            // areasOf returns one box per region of the given colour; exactly one such region must
            // be on screen.
            List<int[]> match = GameTestSupport.areasOf(screen, GameTestSupport.colorOf("ic_color_match_result_match"));
            assertEquals(1, match.size());
            int[] at = new int[2];
            board.getLocationInWindow(at);
            int before = Integer.parseInt(score.getText().toString());
            // The tap point is the box centre minus the board's window offset: a box from x=100 to
            // x=300 on a board at x=20 gives 200 - 20 = 180.
            GameTestSupport.tap(board, (match.get(0)[0] + match.get(0)[2]) / 2f - at[0], (match.get(0)[1] + match.get(0)[3]) / 2f - at[1]);
            int gained = Integer.parseInt(score.getText().toString()) - before;
            // A right answer is worth 100 (more in a streak of three), a wrong one nothing.
            assertTrue(gained == 0 || gained >= 100);
            answered++;
            // The answer shows for a second, then the next pair of cards is dealt.
            frame(game, 20);
        }
        assertEquals(5, answered);
        // After five rounds of frames the countdown must have moved off its start.
        assertFalse(time.getText().toString().equals("00:45"));

        // Up to 150 one-second frames, well past the 45 s a game lasts.
        for (int i = 0; i < 150 && GameTestSupport.latestPopup() == null; i++) {
            frame(game, 1000);
        }
        View result = GameTestSupport.latestPopup();
        assertNotNull(result);
        assertEquals("00:00", time.getText().toString());
        // The score is sent asynchronously, so the test waits until the backend has received the
        // request.
        await(() -> GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo") != null);
        StandInBackend.Request sent = GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo");
        assertEquals("colormatch", sent.data().getString("gameId"));
        // The level is sent as the ordinal of NORMAL, as a string.
        assertEquals(String.valueOf(GameLevel.NORMAL.ordinal()), sent.data().getString("gameLevel"));
        assertEquals(score.getText().toString(), sent.data().getString("score"));
        assertEquals(score.getText().toString(), ((TextView) result.findViewById(R.id.game_result_share_score)).getText().toString());
        assertEquals("普通难度", ((TextView) result.findViewById(R.id.game_result_share_level)).getText().toString());

        // Another game: its countdown shows an empty board, where a tap on the old match button is no answer.
        int[] match = GameTestSupport.areasOf(frame(game, 20), GameTestSupport.colorOf("ic_color_match_result_match")).get(0);
        int[] at = new int[2];
        board.getLocationInWindow(at);
        result.findViewById(R.id.game_result_try_again).performClick();
        frame(game, 20);
        GameTestSupport.tap(board, (match[0] + match[2]) / 2f - at[0], (match[1] + match[3]) / 2f - at[1]);
        frame(game, 20);
        // The new game starts at 0, and the tap on the old button position leaves it there.
        assertEquals("0", score.getText().toString());
    }
}
