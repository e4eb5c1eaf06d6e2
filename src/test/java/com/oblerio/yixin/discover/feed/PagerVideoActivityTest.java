/*
 * Checks the paged video screen when it is opened with a given list of videos. setUp zips one
 * small entry under the live cache name and publishes it as the player module. It also routes the
 * score-paging endpoint so that each request's data is recorded in asked and the answer is one
 * further video, then signs in. One test presses back while the module's confirmation dialog is
 * still open. The other confirms that dialog as it appears and polls until the pager holds the
 * given video plus the fetched one.
 */
package com.oblerio.yixin.discover.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.core.model.FeedInfo;
import com.oblerio.yixin.discover.feed.pagervideo.PagerVideoActivity;
import com.oblerio.yixin.live.BaseLiveFragment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * The paged video player, opened on a video of the eka list, pages through that list and goes on
 * with the next eka videos by score after the last one it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerVideoActivityTest {

    /**
     * A copy-on-write list, because the route handler may add to it on the backend's thread while
     * the test thread reads it.
     */
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();

    /**
     * Builds one word-video feed item as JSON; only the article id, content and file path vary,
     * and counts are fixed at "0".
     */
    private static String video(String id, String content) {
        return "{\"articleId\":\"" + id + "\",\"viewType\":\"FEED_TYPE_WORD_VIDEO\",\"accountId\":\"20001\","
                + "\"accountName\":\"王医生\",\"content\":\"" + content + "\",\"likeCount\":\"0\",\"shareCount\":\"0\","
                + "\"commentCount\":\"0\",\"videoUrl\":\"/files/v" + id + ".mp4\"}";
    }

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        // the live module that holds the players, downloaded before the first page shows
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which finishes the archive, so toByteArray below
        // returns a complete zip with its single entry.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(BaseLiveFragment.LIVE_CACHE_NAME + "/module.txt"));
            out.write("live".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        backend.publishModule(BaseLiveFragment.LIVE_CACHE_NAME, zip.toByteArray());
        // Every paging request gets the same one-item answer, article 9302, whatever startRow it
        // sends.
        backend.route("/im/authorize/circles/queryHotArticleForPaging4Score", request -> {
            asked.add(request.data());
            return JSON.parseObject("{\"dataList\":[" + video("9302", "肩周炎康复操") + "]}");
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000085", "秦医生");
    }

    @Test
    public void backWhileThePlayersModuleIsNotLoadedClosesTheScreen() {
        ArrayList<FeedInfo> given = new ArrayList<>();
        given.add(JSON.parseObject(video("9301", "颈椎保健操"), FeedInfo.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagerVideoActivity.class);
        intent.putExtra("feedInfos", given);
        // No currentPosition extra here, unlike the paging test; setup alone brings up the module
        // dialog.
        PagerVideoActivity activity = Robolectric.buildActivity(PagerVideoActivity.class, intent).setup().get();
        // the module download's confirmation dialog is still unanswered
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesGoOnWithTheNextEkaVideos() throws Exception {
        ArrayList<FeedInfo> given = new ArrayList<>();
        given.add(JSON.parseObject(video("9301", "颈椎保健操"), FeedInfo.class));
        // as FeedActionHelper.startPagerVideo opens it from the eka list
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagerVideoActivity.class);
        intent.putExtra("feedInfos", given);
        intent.putExtra("currentPosition", 0);
        PagerVideoActivity activity = Robolectric.buildActivity(PagerVideoActivity.class, intent).setup().get();
        RecyclerView pages = activity.findViewById(R.id.rv_pager_video);
        // Up to 1000 passes; ends once the adapter exists and has at least two items, the given
        // video and the fetched one.
        for (int i = 0; i < 1000 && (pages.getAdapter() == null || pages.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // the module download's confirmation dialog
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is checked on each pass because it may only appear after some idles. It
            // is clicked only while it is showing and has the positive button, so other dialogs
            // are left alone.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.id_alert_dialog_positive_btn) != null) {
                dialog.findViewById(R.id.id_alert_dialog_positive_btn).performClick();
            }
            Thread.sleep(10);
        }

        // The first request starts after the last given video's article id, 9301.
        assertEquals("9301", asked.get(0).getString("startRow"));
        // One given video plus one fetched video makes 2 pages.
        assertEquals(2, pages.getAdapter().getItemCount());
    }
}
