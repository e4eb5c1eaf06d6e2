/*
 * Publishes a zip for the live module under BaseLiveFragment.LIVE_CACHE_NAME so the player's
 * module download can succeed. The test then opens the landscape player with a feed and a start
 * position of 4000. It polls until the player reports a video URL, confirming any module-download
 * dialog on the way. Pressing back must finish with RESULT_OK and a position no lower than the one
 * given.
 */
package com.oblerio.yixin.discover.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.core.model.FeedInfo;
import com.oblerio.yixin.discover.feed.pagervideo.LandscapeFeedVideoActivity;
import com.oblerio.yixin.live.BaseLiveFragment;
import com.oblerio.yixin.live.videoplayer.AliyunVodPlayerView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * The landscape player, opened from the paged player at the position it had reached, plays the
 * feed's video from there and hands the position back when the user goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapeFeedVideoActivityTest {

    @Test
    public void playsFromTheGivenPositionAndReturnsIt() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip holds one entry, module.txt, inside a folder named after LIVE_CACHE_NAME.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(BaseLiveFragment.LIVE_CACHE_NAME + "/module.txt"));
            out.write("live".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        backend.publishModule(BaseLiveFragment.LIVE_CACHE_NAME, zip.toByteArray());
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000086", "尤医生");

        FeedInfo feed = JSON.parseObject("{\"articleId\":\"9401\",\"viewType\":\"FEED_TYPE_WORD_VIDEO\","
                + "\"accountId\":\"20001\",\"accountName\":\"王医生\",\"content\":\"膝关节康复\",\"likeCount\":\"0\","
                + "\"shareCount\":\"0\",\"commentCount\":\"0\",\"videoUrl\":\"" + backend.getBaseUrl() + "/files/v9401.mp4\"}",
                FeedInfo.class);
        // as the paged player's rotate button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandscapeFeedVideoActivity.class);
        intent.putExtra("feedInfo", feed);
        // The start position 4000 is the floor for the position checked in the result.
        intent.putExtra("videoPosition", 4000);
        LandscapeFeedVideoActivity activity = Robolectric.buildActivity(LandscapeFeedVideoActivity.class, intent)
                .setup().get();
        AliyunVodPlayerView player = activity.findViewById(R.id.ali_video_player_view_landscape_feed_video);
        // Each round drains the looper, answers a download dialog if one is showing, and sleeps 10
        // ms, for at most 1000 rounds.
        for (int i = 0; i < 1000 && player.getVideoUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // the module download's confirmation dialog
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may be dismissed or may be another dialog, so the test clicks only
            // when it is showing and has the positive button.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.id_alert_dialog_positive_btn) != null) {
                dialog.findViewById(R.id.id_alert_dialog_positive_btn).performClick();
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(backend.getBaseUrl() + "/files/v9401.mp4", player.getVideoUrl());
        activity.findViewById(R.id.iv_landscape_feed_video_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Uses >= because playback may have moved past 4000 before the user goes back.
        assertTrue(shadowOf(activity).getResultIntent().getIntExtra("videoPosition", 0) >= 4000);
    }
}
