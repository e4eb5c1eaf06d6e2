package com.oblerio.yixin.game;

import static com.oblerio.yixin.game.GameTestSupport.await;
import static com.oblerio.yixin.game.GameTestSupport.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.game.klotski.KlotskiActivity;
import com.oblerio.yixin.game.klotski.KlotskiGameMainView;
import com.oblerio.yixin.game.klotski.KlotskiSelectMissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import backend.StandInBackend;

/**
 * Klotski: the mission select opens only the missions reached; driving the ambulance out of the
 * exit passes the mission, which is sent, opens the next one and puts the player on the ranking.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KlotskiTest {

    /**
     * Set by play() and read by every helper below; opening another mission screen replaces both.
     */
    private KlotskiActivity game;
    private View board;

    /**
     * The board is the container's first child. Waiting for a non-empty title keeps later checks
     * from running before the mission is shown.
     */
    private KlotskiActivity play(Intent intent) {
        game = Robolectric.buildActivity(KlotskiActivity.class, intent).setup().get();
        ViewGroup container = game.findViewById(R.id.game_view_container);
        board = container.getChildAt(0);
        assertTrue(board instanceof KlotskiGameMainView);
        TextView title = game.findViewById(R.id.klotski_top_text);
        await(() -> title.getText().length() > 0);
        return game;
    }

    /** Where the pieces drawn with the image are, in the board's coordinates. */
    private List<int[]> pieces(String image) {
        // Advancing 20 ms draws one frame of the whole window. areasOf gives window coordinates,
        // but swipes go to the board, so the board's window offset is subtracted: a box at left
        // 100 with the board at x 20 becomes left 80.
        Bitmap screen = frame(game, 20);
        int[] at = new int[2];
        board.getLocationInWindow(at);
        List<int[]> boxes = GameTestSupport.areasOf(screen, GameTestSupport.colorOf(image));
        for (int[] box : boxes) {
            box[0] -= at[0];
            box[2] -= at[0];
            box[1] -= at[1];
            box[3] -= at[1];
        }
        return boxes;
    }

    /**
     * The swipe starts at the box centre. For example, {0, 0, 120, 60} gives (60, 30), and it ends
     * dx, dy further on.
     */
    private void drag(int[] box, float dx, float dy) {
        float x = (box[0] + box[2]) / 2f;
        float y = (box[1] + box[3]) / 2f;
        GameTestSupport.swipe(board, x, y, x + dx, y + dy);
    }

    private String steps() {
        return ((TextView) game.findViewById(R.id.klotski_current_step)).getText().toString();
    }

    @Test
    public void theSelectScreenOpensReachedMissionsAndAPassedMissionOpensTheNext() throws Exception {
        StandInBackend backend = GameTestSupport.signedInPlayer("救援司机");
        Intent selectIntent = GameTestSupport.startFromRanking(YugeGame.KLOTSKI);
        assertEquals(KlotskiSelectMissionActivity.class.getName(), selectIntent.getComponent().getClassName());
        KlotskiSelectMissionActivity select = Robolectric.buildActivity(KlotskiSelectMissionActivity.class, selectIntent).setup().get();
        GridView missions = select.findViewById(R.id.select_mission_listview);
        // The grid fills in asynchronously, so the test polls until the adapter reports its full
        // count before clicking.
        await(() -> missions.getAdapter() != null && missions.getAdapter().getCount() == 35);

        // Position 1 is mission 2. Before mission 1 is passed, the click only raises a toast and
        // starts nothing.
        missions.performItemClick(null, 1, 1);
        assertEquals("不能跳到下一关", GameTestSupport.toastText());
        assertNull(shadowOf(select).getNextStartedActivity());
        missions.performItemClick(null, 0, 0);
        Intent first = shadowOf(select).getNextStartedActivity();
        assertEquals(1, first.getIntExtra("game_mission", 0));

        play(first);
        assertEquals("关卡01", ((TextView) game.findViewById(R.id.klotski_top_text)).getText().toString());
        assertEquals("当前步数：0", steps());
        // Mission 2 stays shut until mission 1 is passed.
        game.findViewById(R.id.klotski_next_mission).performClick();
        assertEquals("不能直接跳到下一关", GameTestSupport.toastText());
        assertEquals("关卡01", ((TextView) game.findViewById(R.id.klotski_top_text)).getText().toString());

        List<int[]> ambulance = pieces("ic_game_klotski_car_ambulance_horizontal");
        assertEquals(1, ambulance.size());
        // A swipe of half the board width to the right is a single move, so the counter reads 1.
        drag(ambulance.get(0), board.getWidth() / 2f, 0);
        assertEquals("当前步数：1", steps());
        // One more frame is drawn before the result popup is looked up.
        frame(game, 20);
        assertNotNull(GameTestSupport.latestPopup());
        await(() -> GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo") != null);
        StandInBackend.Request sent = GameTestSupport.lastRequest(backend, "/im/authorize/game/createGamePlayInfo");
        assertEquals("leisureklotski", sent.data().getString("gameId"));
        assertEquals("1", sent.data().getString("score"));

        // The select screen hears of the pass: mission 2 opens there, and the popup goes on to it.
        await(() -> {
            // Each poll clicks mission 2 again. While the select screen has not yet heard of the
            // pass, no activity is started, next is null and polling goes on.
            missions.performItemClick(null, 1, 1);
            Intent next = shadowOf(select).getNextStartedActivity();
            return next != null && next.getIntExtra("game_mission", 0) == 2;
        });
        GameTestSupport.latestPopup().findViewById(R.id.klotski_game_result_next).performClick();
        assertEquals("关卡02", ((TextView) game.findViewById(R.id.klotski_top_text)).getText().toString());
        assertEquals("当前步数：0", steps());

        // The ranking screen lays out the player's row under its guide pages.
        GameRankingActivity ranking = Robolectric.buildActivity(GameRankingActivity.class,
                new Intent(select, GameRankingActivity.class).putExtra("yuge_game", YugeGame.KLOTSKI)).setup().get();
        // Rows only get a height after layout, so a matching name with zero height does not yet
        // count.
        await(() -> {
            ListView players = ranking.findViewById(R.id.game_ranking_single_list_view);
            for (int i = 0; players != null && i < players.getChildCount(); i++) {
                TextView name = players.getChildAt(i).findViewById(R.id.ranking_single_list_item_name);
                if (name != null && name.getHeight() > 0 && "救援司机".equals(name.getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void piecesMoveOnlyAlongTheirLengthAndAMoveThatGoesNowhereIsNoStep() throws Exception {
        GameTestSupport.signedInPlayer("停车场管理员");
        Intent selectIntent = GameTestSupport.startFromRanking(YugeGame.KLOTSKI);
        KlotskiSelectMissionActivity select = Robolectric.buildActivity(KlotskiSelectMissionActivity.class, selectIntent).setup().get();
        GridView missions = select.findViewById(R.id.select_mission_listview);
        await(() -> missions.getAdapter() != null && missions.getAdapter().getCount() == 35);
        missions.performItemClick(null, 0, 0);
        play(shadowOf(select).getNextStartedActivity());

        // All three images are checked, and the last one that is found on the board wins.
        int[] vertical = null;
        String verticalImage = null;
        for (String image : new String[]{"ic_game_klotski_car_car_vertical", "ic_game_klotski_car_suv_vertical", "ic_game_klotski_car_bus_vertical"}) {
            List<int[]> found = pieces(image);
            if (!found.isEmpty()) {
                vertical = found.get(0);
                verticalImage = image;
            }
        }
        assertNotNull(vertical);
        // Sideways drags of a vertical piece must leave the counter at 0.
        drag(vertical, board.getWidth() / 3f, 0);
        drag(vertical, -board.getWidth() / 3f, 0);
        assertEquals("当前步数：0", steps());

        // Up as far as it goes, then up again: the second goes nowhere and is no step.
        drag(vertical, 0, -board.getWidth() / 3f);
        String afterFirst = steps();
        int[] moved = null;
        // The moved piece keeps its column. Of the boxes drawn with that image, the one whose left
        // edge lies within 3 px of the original is taken.
        for (int[] box : pieces(verticalImage)) {
            moved = Math.abs(box[0] - vertical[0]) < 3 ? box : moved;
        }
        assertNotNull(moved);
        drag(moved, 0, -board.getWidth() / 3f);
        // The second drag is compared with the count after the first drag rather than with a fixed
        // number, since the first drag's count is not asserted.
        assertEquals(afterFirst, steps());

        // Replay brings the counter back to 0.
        game.findViewById(R.id.klotski_replay).performClick();
        assertEquals("当前步数：0", steps());
    }

}
