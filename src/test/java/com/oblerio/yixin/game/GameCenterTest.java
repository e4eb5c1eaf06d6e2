/*
 * Covers the game centre, the ranking screen and ranking ties against the routed backend. The
 * first test checks the five game names and reads lost fish's player count. It sends a score,
 * expects one more player after pause and resume, then follows the row to the ranking screen and
 * its start button to the game at normal level. The second sends a ranking-changed broadcast while
 * the module question is still open and expects both levels still to query. The third makes three
 * players with a tie, where the server reports rank 2, and checks the list's ranks and the own
 * rank shown.
 */
package com.oblerio.yixin.game;

import static com.oblerio.yixin.game.GameTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.game.lostfish.LostFishActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicReference;

import backend.StandInBackend;

/**
 * The game centre lists the five games with their players, opens a game's ranking screen, which
 * loads the game's module, shows the ranking from the backend and starts the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameCenterTest {

    /**
     * Builds a fresh row view from the adapter, so it reads the data even when the row is not laid
     * out on screen.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheGamesCountsPlayersAndOpensTheRankingThatStartsTheGame() throws Exception {
        StandInBackend backend = GameTestSupport.signedInPlayer("鱼群高手");
        ActivityController<GameCenterActivity> controller = Robolectric.buildActivity(GameCenterActivity.class).setup();
        GameCenterActivity center = controller.get();
        ListView list = center.findViewById(R.id.activity_game_center_list_view);
        assertEquals(5, list.getAdapter().getCount());
        // The order of names is the list order, so row 2 is the lost-fish game used below.
        String[] names = {"健康连连看", "极速救援", "迷失的鱼群", "颜色速配", "食物迷踪"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], rowText(list, i, R.id.game_center_list_item_name));
        }
        // Waits until the total-player query is received, then idles, sleeps and idles again, so
        // an answer posted after the first idle is applied before the count is read.
        await(() -> GameTestSupport.lastRequest(backend, "/im/authorize/game/queryTotalPlayer") != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The row shows the count followed by "人在玩"; stripping that suffix leaves the number to
        // parse.
        int before = Integer.parseInt(rowText(list, 2, R.id.game_center_list_item_players).replace("人在玩", ""));

        // This player's first lost-fish score makes one more player when the list shows again.
        score("98765");
        // Pausing and resuming makes the list show again, so it asks for the counts anew.
        controller.pause().resume();
        // The count must be exactly one higher, since this was the player's first lost-fish score.
        await(() -> rowText(list, 2, R.id.game_center_list_item_players).equals((before + 1) + "人在玩"));

        // Clicking row 2, lost fish, starts the ranking screen, which is read from the shadow's
        // next started activity.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent opened = shadowOf(center).getNextStartedActivity();
        assertEquals(GameRankingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(YugeGame.LOST_FISH, opened.getSerializableExtra("yuge_game"));

        GameRankingActivity ranking = Robolectric.buildActivity(GameRankingActivity.class, opened).setup().get();
        LinearLayout container = ranking.findViewById(R.id.activity_game_ranking_view_container);
        await(() -> container.getChildCount() > 0);
        View normalLevel = container.findViewById(R.id.game_ranking_left_list_view);
        TextView myScore = normalLevel.findViewById(R.id.game_ranking_single_list_view_score);
        // The own score shows with the "分" suffix; the rank is 1 because this player holds the
        // only score.
        await(() -> "98765分".equals(myScore.getText().toString()));
        assertEquals("1", ((TextView) normalLevel.findViewById(R.id.game_ranking_single_list_view_ranking)).getText().toString());
        ListView players = normalLevel.findViewById(R.id.game_ranking_single_list_view);
        // the rows fill as the ranking answers arrive: wait until the top player is listed
        await(() -> {
            for (int i = 0; i < players.getAdapter().getCount(); i++) {
                TextView name = players.getAdapter().getView(i, null, players).findViewById(R.id.ranking_single_list_item_name);
                if (name != null && "鱼群高手".equals(name.getText().toString())) {
                    return true;
                }
            }
            return false;
        });

        normalLevel.findViewById(R.id.game_ranking_single_list_start_btn).performClick();
        Intent game = shadowOf(ranking).getNextStartedActivity();
        assertNotNull(game);
        assertEquals(LostFishActivity.class.getName(), game.getComponent().getClassName());
        // The left list's start button launches the game at NORMAL, which is why that list is
        // called normalLevel.
        assertEquals(GameLevel.NORMAL, game.getSerializableExtra("gameLevel"));
    }

    @Test
    public void aRankingChangeWhileTheModuleDownloadsLeavesTheRankingToLoad() throws Exception {
        StandInBackend backend = GameTestSupport.signedInPlayer("等下载的玩家");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameRankingActivity.class).putExtra("yuge_game", YugeGame.LOST_FISH);
        ActivityController<GameRankingActivity> controller = Robolectric.buildActivity(GameRankingActivity.class, intent).setup();
        GameRankingActivity ranking = controller.get();
        // another game's score arrives while the download question is still open
        LocalBroadcastManager.getInstance(ranking).sendBroadcast(
                new Intent("com.oblerio.yixin.game_ranking_changed").putExtra("game_level", GameLevel.NORMAL));
        LinearLayout container = ranking.findViewById(R.id.activity_game_ranking_view_container);
        await(() -> container.getChildCount() > 0);
        // both levels' lists ask for their players and the player's rank
        await(() -> backend.received().stream().filter(r -> r.path.endsWith("/game/queryTopPlayInfo")
                || r.path.endsWith("/game/queryMyRanking")).count() >= 4);
        controller.destroy();
    }

    /** The rank that the ranking list shows beside the player's name. */
    private static String rankOf(ListView players, String name) {
        for (int i = 0; i < players.getAdapter().getCount(); i++) {
            View row = players.getAdapter().getView(i, null, players);
            TextView shown = row.findViewById(R.id.ranking_single_list_item_name);
            if (shown != null && name.equals(shown.getText().toString())) {
                return ((TextView) row.findViewById(R.id.ranking_single_list_item_ranking)).getText().toString();
            }
        }
        return null;
    }

    /** Sends a lost-fish score of the signed-in player, as a game's result does. */
    private static void score(String score) {
        // An AtomicReference, so the value set in the callback is seen by the await on the test
        // thread.
        AtomicReference<JSONObject> sent = new AtomicReference<JSONObject>();
        // Sends the game id, the NORMAL ordinal as a string and the score, the same three values
        // the game result request carries.
        BusinessLogic.createGamePlayInfo(YugeGame.LOST_FISH.getGameId(), String.valueOf(GameLevel.NORMAL.ordinal()), score,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        sent.set(data);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // A failed send becomes an AssertionError carrying the server's message.
                        throw new AssertionError(message);
                    }
                });
        await(() -> sent.get() != null);
    }

    @Test
    public void tiedPlayersShareARankAndTheOwnRankIsTheOneTheListShows() throws Exception {
        // Each signIn switches the current account, so the three scores belong to three players:
        // 500, 300 and 500.
        StandInBackend backend = GameTestSupport.signedInPlayer("先到的玩家");
        score("500");
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000301", "第三名");
        score("300");
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000502", "后到的玩家");
        score("500");
        // A server that counts the tied player who got there first as ahead of this one.
        backend.route("/im/authorize/game/queryMyRanking", request -> JSON.parseObject("{\"score\":\"500\",\"myRanking\":2}"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameRankingActivity.class).putExtra("yuge_game", YugeGame.LOST_FISH);
        GameRankingActivity ranking = Robolectric.buildActivity(GameRankingActivity.class, intent).setup().get();
        LinearLayout container = ranking.findViewById(R.id.activity_game_ranking_view_container);
        await(() -> container.getChildCount() > 0);
        View normalLevel = container.findViewById(R.id.game_ranking_left_list_view);
        ListView players = normalLevel.findViewById(R.id.game_ranking_single_list_view);
        // Tied scores share rank 1 and the next score takes rank 3, as in 500, 500, 300 ranked 1,
        // 1, 3.
        await(() -> "1".equals(rankOf(players, "先到的玩家")) && "1".equals(rankOf(players, "后到的玩家"))
                && "3".equals(rankOf(players, "第三名")));

        // A score sent from a game refreshes the list and the player's own rank: the list's.
        LocalBroadcastManager.getInstance(ranking).sendBroadcast(
                new Intent("com.oblerio.yixin.game_ranking_changed").putExtra("game_level", GameLevel.NORMAL));
        TextView myRank = normalLevel.findViewById(R.id.game_ranking_single_list_view_ranking);
        // Exactly 2 own-rank queries for NORMAL, the first load and the refresh after the
        // broadcast, and the own rank shown is 1 from the list, not the server's 2.
        await(() -> backend.received().stream().filter(r -> r.path.equals("/im/authorize/game/queryMyRanking")
                && String.valueOf(GameLevel.NORMAL.ordinal()).equals(r.data().getString("gameLevel"))).count() == 2
                && "1".equals(myRank.getText().toString()));
        // The own score still comes from the server's answer of 500.
        assertEquals("500分", ((TextView) normalLevel.findViewById(R.id.game_ranking_single_list_view_score)).getText().toString());
    }
}
