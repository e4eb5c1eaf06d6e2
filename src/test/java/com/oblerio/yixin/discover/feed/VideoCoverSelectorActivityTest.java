/*
 * Checks the cover-selection flow end to end under Robolectric's media shadows. An empty temp file
 * is registered as a 3000 ms video with a green frame at time 0 and matching player info. The
 * selector is opened with that path and its title-bar right button is clicked. The test polls
 * until the activity starts the crop intent and checks that the intent's data points to a
 * non-empty sampled frame file. It then feeds back a crop result and expects that URI returned
 * with RESULT_OK and the screen finishing.
 */
package com.oblerio.yixin.discover.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.oblerio.yixin.R;
import com.oblerio.yixin.discover.feed.videocover.VideoCoverSelectorActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Choosing a feed video's cover takes the frame at the chosen time, hands it to the crop screen,
 * and returns the cropped cover to the feed screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCoverSelectorActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chosenFrameIsCroppedAndReturned() throws Exception {
        String video = tmp.newFile("feed.mp4").getAbsolutePath();
        // the phone's media decoder: a 3 s video whose first frame is green
        DataSource source = DataSource.toDataSource(video);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        Bitmap frame = Bitmap.createBitmap(64, 112, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        // A 64 by 112 green bitmap is registered as the frame at time 0.
        ShadowMediaMetadataRetriever.addFrame(source, 0, frame);
        // MediaInfo takes a duration of 3000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));

        // as ActivityUtils.startVideoCoverSelectorActivityForResult opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCoverSelectorActivity.class);
        intent.putExtra("extra_set_video_cover_path", video);
        VideoCoverSelectorActivity activity = Robolectric.buildActivity(VideoCoverSelectorActivity.class, intent)
                .setup().get();
        activity.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        Intent crop = null;
        // The crop screen is not started synchronously by the click, so the test idles and checks
        // for the next started activity up to 1000 times.
        for (int i = 0; i < 1000 && crop == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            crop = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }

        Uri sampled = crop.getData();
        // The sampled frame must have been written to a file with some bytes.
        assertTrue(new File(sampled.getPath()).length() > 0);
        Intent cropped = new Intent().setData(Uri.fromFile(tmp.newFile("cover.jpg")));
        // Delivers the crop result to the selector's onActivityResult for the crop intent it
        // started.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropped);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(cropped.getData(), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }
}
