/*
 * Checks the recorded-live player against StandInBackend. setUp routes the record query to two
 * segment URLs on the backend's own base URL and records each body. It also publishes a zip module
 * under LIVE_CACHE_NAME for the player to fetch, then signs in. The class's own waitFor idles the
 * main looper and confirms a download dialog on each round. openRecording builds the activity with
 * account, app and stream extras. The tests check the segment buttons, the player URL, the author
 * lookup and, on their own, TipsView's error text.
 */
package com.oblerio.yixin.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.live.videoplayer.AliyunVodPlayerView;
import com.oblerio.yixin.live.videoplayer.LiveVideoPlayerActivity;
import com.oblerio.yixin.live.videoplayer.tipsview.ErrorView;
import com.oblerio.yixin.live.videoplayer.tipsview.TipsView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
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
 * A live's playback asks for the recorded segments of its stream, plays the first and offers a
 * button per segment; a tap on another segment plays that one. Another account's recording shows its
 * author's name.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoPlayerActivityTest {

    /**
     * Thread-safe, so bodies appended by the route handler can be read by the test without
     * locking.
     */
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        backend.route("/im/authorize/livestream/queryLiveStreamRecord", request -> {
            asked.add(request.data());
            // Both URLs are built from the backend's base URL, so the test can compare the
            // player's URL with the same string exactly.
            return JSON.parseObject("{\"urlList\":[\"" + backend.getBaseUrl() + "/files/seg1.mp4\",\""
                    + backend.getBaseUrl() + "/files/seg2.mp4\"]}");
        });
        // the live module that the player downloads before it plays (its native players are stand-ins)
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream through try-with-resources writes the archive's central
        // directory before toByteArray. Without the close the bytes would not form a complete zip.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The single entry's path starts with the module's cache name, the same name it is
            // published under.
            out.putNextEntry(new ZipEntry(BaseLiveFragment.LIVE_CACHE_NAME + "/module.txt"));
            out.write("live".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        backend.publishModule(BaseLiveFragment.LIVE_CACHE_NAME, zip.toByteArray());
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000083", "杨医生");
    }

    /**
     * Up to 1000 rounds of looper idling plus a 10 ms sleep, so at least about ten seconds. It
     * returns silently on timeout, which means a condition never met shows up as a failure in a
     * later assertion.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // the download's confirmation dialog
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog that is still showing and has the positive button gets clicked. The
            // latest dialog stays returned after it is dismissed, and the isShowing check keeps it
            // from being clicked again.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.id_alert_dialog_positive_btn) != null) {
                dialog.findViewById(R.id.id_alert_dialog_positive_btn).performClick();
            }
            // The sleep gives work off the main thread, such as the module download and the
            // requests, time to progress between idles.
            Thread.sleep(10);
        }
    }

    /** Opens the recording of stream-7 by account 20001, as ActivityUtils.startLiveVideoPlayerActivity does. */
    private static LiveVideoPlayerActivity openRecording() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveVideoPlayerActivity.class);
        intent.putExtra("accountId", "20001");
        intent.putExtra("appName", "live");
        intent.putExtra("streamName", "stream-7");
        return Robolectric.buildActivity(LiveVideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheFirstSegmentThenTheOneTapped() throws Exception {
        LiveVideoPlayerActivity activity = openRecording();
        LinearLayout segments = activity.findViewById(R.id.live_player_segment_container);
        // Two buttons, one for each URL in the reply.
        waitFor(() -> segments.getChildCount() == 2);

        // The stream name given in the intent extra is what the record query sends.
        assertEquals("stream-7", asked.get(0).getString("streamName"));
        AliyunVodPlayerView player = activity.findViewById(R.id.ali_video_player_view);
        // The first segment is loaded without any tap.
        assertEquals(StandInBackend.shared().getBaseUrl() + "/files/seg1.mp4", player.getVideoUrl());
        // Child 1 is the second segment's button. The assertion follows with no wait, so the click
        // must switch the URL at once.
        segments.getChildAt(1).performClick();
        assertEquals(StandInBackend.shared().getBaseUrl() + "/files/seg2.mp4", player.getVideoUrl());
    }

    @Test
    public void showsTheAuthorOfAnotherAccountsRecording() throws Exception {
        List<Object> queried = new CopyOnWriteArrayList<>();
        // Records every account id that is asked for. The reply is keyed by account id.
        StandInBackend.shared().route("/im/authorize/account/queryAccount", request -> {
            queried.addAll(request.data().getJSONArray("accountIdList"));
            return JSON.parseObject("{\"20001\":{\"accountId\":\"20001\",\"accountName\":\"王医生\"}}");
        });
        LiveVideoPlayerActivity activity = openRecording();
        TextView name = activity.findViewById(R.id.ali_video_player_top_doctor_name);
        // getText returns a CharSequence, so contentEquals compares its characters.
        waitFor(() -> "王医生".contentEquals(name.getText()));

        // Across all lookups, the only id asked for is the recording's account.
        assertEquals("[20001]", queried.toString());
        assertEquals("王医生", name.getText().toString());
    }

    @Test
    public void errorTipShowsTheLatestMessage() {
        // Built straight on the application context, with no activity.
        TipsView tips = new TipsView(RuntimeEnvironment.getApplication());
        tips.showErrorMessage("网络连接失败");
        tips.showErrorMessage("视频加载失败");

        // Reads the first child of the TipsView, an ErrorView, and that view's first child, the
        // message. If a second ErrorView had been added after the first, child 0 would still hold
        // the first text and this check would fail.
        TextView message = (TextView) ((ErrorView) tips.getChildAt(0)).getChildAt(0);
        assertEquals("视频加载失败", message.getText().toString());
    }
}
