/*
 * Opens the public number "all content" screen over three articles and checks how the screen pairs
 * them into rows and what tapping each half opens. The helper signs in, writes three article
 * messages straight into local storage under one public-number session, and then builds the
 * activity with that session as its channelId. Each test then reads rows from the list's adapter
 * and drives taps on them.
 */
package com.oblerio.yixin.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The "all content" screen of a public number lists its stored articles two to a row, in the order
 * they came.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicNumberMoreContentActivityTest {

    @Test
    public void listsTheStoredArticlesTwoToARow() throws Exception {
        // The list is found on the activity that the helper has already built and idled, so its
        // adapter is filled by the time it is read.
        ListView list = openWithThreeArticles().findViewById(R.id.activity_public_number_content_pattern_content_list_view);

        // Three articles at two per row give two rows (a0 and a1, then a2 alone). Header and
        // footer views are subtracted so that only article rows are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Adapter positions start after any header views, so getHeaderViewsCount() is the first
        // article row. Sub-item 1 is the left half of that row.
        TextView first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.view_activity_public_number_content_list_sub_item1)
                .findViewById(R.id.public_number_content_list_sub_item_name);
        // The first saved title is expected here because the articles were stored with createTime
        // 1000, 1001 and 1002 in that order.
        assertEquals("控糖食谱", first.getText().toString());
    }

    @Test
    public void theEmptyHalfOfTheLastRowShowsAndOpensNoArticle() throws Exception {
        PublicNumberMoreContentActivity activity = openWithThreeArticles();
        ListView list = activity.findViewById(R.id.activity_public_number_content_pattern_content_list_view);
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        // the first article is tapped and opened
        row.findViewById(R.id.view_activity_public_number_content_list_sub_item1)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The down event on the first half is dispatched before the row click, in the same order
        // that a real tap on the screen produces.
        list.performItemClick(row, first, 0);
        // The extra carries the article's message field, which is a0's address.
        // getNextStartedActivity also takes this start off the queue, so the later null check only
        // sees starts made after this point.
        assertEquals("http://127.0.0.1/a0", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));

        // the last row, the third article alone, drawn in the first row's recycled view; its empty half is tapped
        View last = list.getAdapter().getView(first + 1, row, list);
        // Position first + 1 is the second row, which holds only the third article.
        list.performItemClick(last, first + 1, 0);

        // assertNotEquals accepts either INVISIBLE or GONE for the empty half.
        assertNotEquals(View.VISIBLE, last.findViewById(R.id.view_activity_public_number_content_list_sub_item2).getVisibility());
        // Null means that no activity was started after the one taken at the first tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The "all content" screen of a public number that has sent three articles. */
    private static PublicNumberMoreContentActivity openWithThreeArticles() throws Exception {
        // Every call to this helper signs in and saves the same three message ids again for
        // account 40031.
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        // The app's requests go to the StandInBackend's local address from here on.
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(app, backend, "13800000130", "曹女士");
        // The session id is built for account 40031, which is also the messageFrom of each
        // article, so the articles belong to that public number's conversation.
        String sessionId = ChatMessageUtils.buildPublicNumberSessionId(app, "40031");
        String[] titles = {"控糖食谱", "运动处方", "用药提醒"};
        for (int i = 0; i < titles.length; i++) {
            // Each message is parsed from JSON text and saved through BusinessLogic, the same path
            // a received message takes, rather than through the backend.
            BusinessLogic.saveChatMessage(ChatMessageCodec.parseMessage("{\"sessionId\":\"" + sessionId
                    + "\",\"messageId\":\"m" + i + "\",\"messageFrom\":\"40031\",\"messageTitle\":\"" + titles[i] + "\",\"message\":\"http://127.0.0.1/a" + i
                    + "\",\"messageType\":\"yugehtml\",\"intent\":1,\"requestId\":\"a" + i + "\",\"createTime\":" + (1000 + i) + "}"));
        }

        // as the content screen's "more" opens it, with the same channel
        Intent intent = new Intent(app, PublicNumberMoreContentActivity.class).putExtra("channelId", sessionId);
        // setup() runs the activity through create, start and resume.
        PublicNumberMoreContentActivity activity = Robolectric.buildActivity(PublicNumberMoreContentActivity.class, intent).setup().get();
        // Idling the main looper runs the work the activity posted, so the list is filled before
        // the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
