/*
 * Plays food mystery through the board grid. The test waits for the 50-cell adapter, finds the
 * three foods on the first board and picks the first one. It waits for the food count to reach 1
 * and checks that level 1's score is in range. On the next board, which holds four foods, it picks
 * the same food again, waits for the result popup, then checks the sent gameId and score against
 * the score seen after level 1.
 */
package com.oblerio.yixin.game;

import static com.oblerio.yixin.game.GameTestSupport.await;
import static com.oblerio.yixin.game.GameTestSupport.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.game.foodmystery.Food;
import com.oblerio.yixin.game.foodmystery.FoodMysteryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.StandInBackend;

/**
 * Food mystery: each new food picked clears a level and scores, a food picked twice ends the game,
 * and the score is sent and shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoodMysteryTest {

    /**
     * Set by the test before pick or positionOf use them.
     */
    private FoodMysteryActivity game;
    private GridView grid;

    /** Taps the board's cell at the position, scrolling to it first when it is off screen. */
    private void pick(int position) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; an off-screen cell gives null.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        if (cell == null) {
            // Scrolls the cell into view, and the frame lets the grid lay out its children again
            // before the second lookup.
            grid.setSelection(position);
            frame(game, 20);
            cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        }
        grid.performItemClick(cell, position, position);
    }

    private int positionOf(Food food) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Compares by identity, so it finds the same Food instance and returns -1 when that
            // food is not on the board.
            if (grid.getAdapter().getItem(i) == food) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void newFoodsClearLevelsAndARepeatedFoodEndsTheGame() throws Exception {
        StandInBackend backend = GameTestSupport.signedInPlayer("美食侦探");
        Intent intent = GameTestSupport.startFromRanking(YugeGame.FOOD_MYSTERY);
        assertEquals(FoodMysteryActivity.class.getName(), intent.getComponent().getClassName());
        game = Robolectric.buildActivity(FoodMysteryActivity.class, intent).setup().get();
        grid = game.findViewById(R.id.grid_view_food_mystery_main_view);
        await(() -> grid.getAdapter().getCount() == 50);

        Food first = null;
        int shown = 0;
        for (int i = 0; i < 50; i++) {
            Food food = (Food) grid.getAdapter().getItem(i);
            // Null items are empty cells; only non-null ones count as foods shown.
            if (food != null) {
                shown++;
                first = first == null ? food : first;
            }
        }
        assertEquals(3, shown);
        pick(positionOf(first));
        TextView count = game.findViewById(R.id.game_top_food_count);
        // Up to 40 frames of 30 ms while the level is checked and the count updates.
        for (int i = 0; i < 40 && !"1".equals(count.getText().toString()); i++) {
            frame(game, 30);
        }
        assertEquals("1", count.getText().toString());
        int score = Integer.parseInt(((TextView) game.findViewById(R.id.game_top_score)).getText().toString());
        // Level 1 is worth 600 base points plus up to 600 for a quick answer.
        assertEquals(true, score >= 600 && score <= 1200);

        // The next board holds the food already picked and three new ones; picking it again ends the game.
        int fourOnBoard = 0;
        for (int i = 0; i < 50; i++) {
            fourOnBoard += grid.getAdapter().getItem(i) != null ? 1 : 0;
        }
        assertEquals(4, fourOnBoard);
        frame(game, 600);
        pick(positionOf(first));
        for (int i = 0; i < 40 && GameTestSupport.latestPopup() == null; i++) {
            frame(game, 50);
        }
        View result = GameTestSupport.latestPopup();
        assertNotNull(result);
        await(() -> GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo") != null);
        StandInBackend.Request sent = GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo");
        assertEquals("lostfood", sent.data().getString("gameId"));
        // The score after level 1 is expected unchanged, so the repeated pick adds nothing.
        assertEquals(String.valueOf(score), sent.data().getString("score"));
        assertEquals(String.valueOf(score), ((TextView) result.findViewById(R.id.game_result_share_score)).getText().toString());
        // The repeated pick does not raise the food count.
        assertEquals("1", count.getText().toString());
    }
}
