/*
 * Drives the lost-fish game end to end under Robolectric with native graphics, so rendered frames
 * can be read back as bitmaps. The helper that finds the middle fish reads each fish's direction
 * from a frame's pixels, and the swipe helper turns a direction into a 200-pixel drag across the
 * board. Both rely on the board field, which each test sets from the game container before any
 * swipe. The first test checks scoring, a wrong swipe and the score sent when time runs out; the
 * second checks that a restart right after the result resets score and clock.
 */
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
import com.oblerio.yixin.game.lostfish.LostFishActivity;
import com.oblerio.yixin.game.lostfish.LostFishGameMainView;
import com.oblerio.yixin.game.lostfish.interfaces.GameDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.StandInBackend;

/**
 * Lost fish: a swipe the way the middle fish faces scores 50, any other way nothing, and when the
 * time runs out the score is sent and shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LostFishTest {

    /**
     * Each test sets this to the last child of the game container; swipe reads its size, so it
     * must be assigned before the first swipe.
     */
    private View board;

    /** The fish in the middle of the group on screen: the one nearest to all the others. */
    private GameDirection middleFish(Bitmap screen) {
        // Each fish is found as an area coloured like its direction's image and reduced to its box
        // centre plus the direction's ordinal, so the winning centre can be mapped back to a
        // direction.
        java.util.List<int[]> centres = new java.util.ArrayList<int[]>();
        for (GameDirection direction : GameDirection.values()) {
            for (int[] box : GameTestSupport.areasOf(screen, GameTestSupport.colorOf(direction.getResId().replace(".png", "")))) {
                centres.add(new int[]{(box[0] + box[2]) / 2, (box[1] + box[3]) / 2, direction.ordinal()});
            }
        }
        // A frame with fewer than three fish has no meaningful middle, so the frame must show a
        // group.
        assertTrue(centres.size() >= 3);
        int[] best = null;
        long bestSum = Long.MAX_VALUE;
        for (int[] c : centres) {
            long sum = 0;
            for (int[] o : centres) {
                // Distance is the larger of the x and y gaps, and a fish adds zero for itself. For
                // three fish in a row at x 0, 100 and 200, the sums are 300, 200 and 300, so the
                // one at 100 wins.
                sum += Math.max(Math.abs(c[0] - o[0]), Math.abs(c[1] - o[1]));
            }
            // Strict less-than keeps the first fish found when sums tie.
            if (sum < bestSum) {
                bestSum = sum;
                best = c;
            }
        }
        return GameDirection.values()[best[2]];
    }

    private void swipe(GameDirection direction) {
        // The drag starts at the board's centre so that a 200-pixel move stays on the board in
        // every direction.
        float x = board.getWidth() / 2f;
        float y = board.getHeight() / 2f;
        // Only left and right move along x and only up and down move along y, each by 200 pixels;
        // any other direction leaves that axis at zero.
        float dx = direction == GameDirection.DIRECTION_LEFT ? -200 : direction == GameDirection.DIRECTION_RIGHT ? 200 : 0;
        float dy = direction == GameDirection.DIRECTION_UP ? -200 : direction == GameDirection.DIRECTION_DOWN ? 200 : 0;
        GameTestSupport.swipe(board, x, y, x + dx, y + dy);
    }

    @Test
    public void swipingTheMiddleFishesWayScoresUntilTheTimeRunsOut() throws Exception {
        StandInBackend backend = GameTestSupport.signedInPlayer("捕鱼达人");
        Intent intent = GameTestSupport.startFromRanking(YugeGame.LOST_FISH);
        assertEquals(LostFishActivity.class.getName(), intent.getComponent().getClassName());
        LostFishActivity game = Robolectric.buildActivity(LostFishActivity.class, intent).setup().get();
        ViewGroup container = game.findViewById(R.id.game_view_container);
        // The board is taken as the container's last child and then checked to be the game view.
        board = container.getChildAt(container.getChildCount() - 1);
        assertTrue(board instanceof LostFishGameMainView);
        await(() -> board.getVisibility() == View.VISIBLE);
        TextView score = game.findViewById(R.id.game_top_score);

        for (int round = 1; round <= 3; round++) {
            // Each round first advances 300 ms so a group is drawn, then swipes its middle fish;
            // each correct swipe adds 50, giving 50, 100 and 150.
            swipe(middleFish(frame(game, 300)));
            assertEquals(String.valueOf(50 * round), score.getText().toString());
            // A short advance between rounds lets the next group replace the swiped one.
            frame(game, 20);
        }
        GameDirection target = middleFish(frame(game, 300));
        // Adding one and taking the result modulo four never gives back the target's ordinal, so
        // this swipe goes the wrong way and must leave the score at 150.
        swipe(GameDirection.values()[(target.ordinal() + 1) % 4]);
        assertEquals("150", score.getText().toString());

        // The clock advances a second at a time until the result popup appears, capped at 150
        // seconds.
        for (int i = 0; i < 150 && GameTestSupport.latestPopup() == null; i++) {
            frame(game, 1000);
        }
        View result = GameTestSupport.latestPopup();
        assertNotNull(result);
        // The score request may arrive after the popup shows, so it is awaited before being read.
        await(() -> GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo") != null);
        StandInBackend.Request sent = GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo");
        assertEquals("lostfishes", sent.data().getString("gameId"));
        assertEquals("150", sent.data().getString("score"));
        assertEquals("150", ((TextView) result.findViewById(R.id.game_result_share_score)).getText().toString());
    }

    @Test
    public void tryingAgainRightAfterALastSecondSwipeStartsANewGame() throws Exception {
        GameTestSupport.signedInPlayer("捕鱼达人");
        LostFishActivity game = Robolectric.buildActivity(LostFishActivity.class, GameTestSupport.startFromRanking(YugeGame.LOST_FISH)).setup().get();
        ViewGroup container = game.findViewById(R.id.game_view_container);
        board = container.getChildAt(container.getChildCount() - 1);
        await(() -> board.getVisibility() == View.VISIBLE);
        TextView time = game.findViewById(R.id.game_top_time);
        TextView score = game.findViewById(R.id.game_top_score);

        // The player swipes on through the last second and taps 再来一局 as soon as the result shows.
        for (int i = 0; i < 150 && GameTestSupport.latestPopup() == null; i++) {
            // In the last second the swipes repeat every 100 ms, so several land just as the game
            // ends.
            if (time.getText().toString().equals("00:01")) {
                swipe(GameDirection.DIRECTION_UP);
                frame(game, 100);
            } else {
                frame(game, 1000);
            }
        }
        View result = GameTestSupport.latestPopup();
        assertNotNull(result);
        result.findViewById(R.id.game_result_try_again).performClick();
        // After the restart, the new game must show a zero score and a full 45-second clock.
        frame(game, 300);
        assertEquals("0", score.getText().toString());
        assertEquals("00:45", time.getText().toString());
        // leaves, so that the new game's countdown (a timer of its own) plays no game into the next test
        game.finish();
    }
}
