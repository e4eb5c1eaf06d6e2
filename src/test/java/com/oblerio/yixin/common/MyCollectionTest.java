/*
 * Signs an account in and routes the liked-list call so that it returns one live article and one
 * deleted article, but only when the request carries that account's id. It then builds the
 * collection screen and polls until the list fills. Position 1 must show the first article's title
 * and must open CustomWebViewActivity with its link under webview_url. Position 2 must start no
 * activity.
 */
package com.oblerio.yixin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.StandInBackend;

/**
 * My collection lists the articles that the backend keeps for the account, and an article opens
 * in the web page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    @Test
    public void collectedArticlesListAndOpen() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        String me = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000041", "王五");
        backend.route("/myNews/getMyLikeList.do", request -> {
            // Any other accountId makes the route fail with code 1, so the list can only fill if
            // the screen sends the signed-in account's id.
            if (!me.equals(request.data().getString("accountId"))) {
                throw new StandInBackend.Failure(1, "no account");
            }
            return JSON.parseObject("{\"dataList\":[{\"id\":\"7\",\"title\":\"高血压的饮食\",\"link\":\"https://m.kanghe.example/a/7\","
                    + "\"createTime\":\"2026-12-01 09:30:00\"},{\"id\":\"8\",\"title\":\"已删除\",\"deleted\":true,\"createTime\":\"2026-11-20 08:00:00\"}]}");
        });

        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.activity_my_collection_list_view);
        // Polls for up to 100 rounds of 30 ms. Each round sleeps the test thread so the background
        // request can finish, then advances the main looper by the same span so its posted result
        // is applied. The loop stops once the adapter holds 4 entries, and the asserts below fail
        // if that never happens.
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 4; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        assertTrue(list.getChildCount() > 1);
        // populateItems lays out the list's children, so getChildAt returns rows built from the
        // adapter.
        shadowOf(list).populateItems();
        assertEquals("高血压的饮食", ((TextView) list.getChildAt(1).findViewById(R.id.listview_item_my_collection_title)).getText().toString());

        // Position 2 is clicked first and must start nothing, so a null here shows that no intent
        // was queued before position 1 is tried.
        shadowOf(list).performItemClick(2);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://m.kanghe.example/a/7", opened.getStringExtra("webview_url"));
    }
}
