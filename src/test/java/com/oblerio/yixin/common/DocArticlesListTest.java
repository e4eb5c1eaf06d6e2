/*
 * Opens DocArticlesListActivity for a signed-in doctor, with the article list served by
 * StandInBackend. The first test taps the end-of-list footer and expects no activity started. The
 * second presses an article row's delete button and confirms the dialog. It then waits for the
 * list to empty and checks which id the delete route received.
 */
package com.oblerio.yixin.common;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/** A doctor deletes one of his articles from the list of his articles. */
@RunWith(RobolectricTestRunner.class)
public class DocArticlesListTest {

    @Test
    public void tappingTheEndOfAShortListOpensNothing() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        String me = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000092", "许医生");
        // A single article with only an id and a title is enough to fill the list and show the
        // end-of-list footer.
        backend.route("/article/queryArticleListForYugeApp.htm", request -> JSON.parseObject(
                "{\"dataList\":[{\"ID\":501,\"title\":\"高血压的饮食\"}]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocArticlesListActivity.class);
        intent.putExtra("docExtMembId", "E1");
        intent.putExtra("accountId", me);
        DocArticlesListActivity activity = Robolectric.buildActivity(DocArticlesListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview_doctor_acticles);
        // the header, the article, the loading footer and the end-of-list footer
        waitFor(() -> list.getAdapter().getCount() == 4);

        // Position 3 is the end-of-list footer; a tap there must not be taken for an article.
        list.performItemClick(null, 3, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theDoctorDeletesHisArticle() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        String me = TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000092", "许医生");
        // Copy-on-write because the delete route adds from a backend thread while the test thread
        // reads.
        List<String> deleted = new CopyOnWriteArrayList<>();
        backend.route("/article/queryArticleListForYugeApp.htm", request -> JSON.parseObject(
                "{\"dataList\":[{\"ID\":501,\"title\":\"高血压的饮食\",\"createTimetxt\":\"2026-12-01 10:00:00\"}]}"));
        backend.route("/doctorArticle/deleteDoctorArticleById4Moblie", request -> {
            deleted.add(request.data().getString("id"));
            return new JSONObject();
        });

        // as the personal centre opens the doctor's own articles
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocArticlesListActivity.class);
        intent.putExtra("docExtMembId", "E1");
        intent.putExtra("accountId", me);
        DocArticlesListActivity activity = Robolectric.buildActivity(DocArticlesListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview_doctor_acticles);
        // Unwrapped so the counts below are article rows only, without header and footers.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() == 1);
        rows.getView(0, null, list).findViewById(R.id.listview_item_doctor_article_delete_btn).performClick();
        // Deletion waits for the confirm dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(() -> rows.getCount() == 0);

        // The article's integer ID 501 reaches the delete request as the string "501".
        assertEquals(Collections.singletonList("501"), deleted);
        assertEquals(0, rows.getCount());
    }
}
