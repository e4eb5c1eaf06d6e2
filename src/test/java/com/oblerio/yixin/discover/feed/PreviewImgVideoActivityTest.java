/*
 * Checks the preview shown after recording, opened with a file path and, for a video, a duration.
 * With a duration, the video view is visible and the image container is gone. Without one, the
 * image container shows, and a click on finish sets RESULT_OK with the same path in the result's
 * filePath extra.
 */
package com.oblerio.yixin.discover.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.discover.feed.recordvideo.PreviewImgVideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The preview after recording shows a video in the video view and a photo in the photo view;
 * "完成" hands the recorded file back to the capture screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewImgVideoActivityTest {

    /**
     * The files it creates are empty and are removed after the test; only their paths matter here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** As CaptureAndRecordVideoActivity.openPreview opens it. */
    private PreviewImgVideoActivity preview(String file, String duration) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewImgVideoActivity.class);
        intent.putExtra("filePath", file);
        // The duration is added only for a video; null leaves the extra out, which is the photo
        // case.
        if (duration != null) {
            intent.putExtra("videoDuration", duration);
        }
        return Robolectric.buildActivity(PreviewImgVideoActivity.class, intent).setup().get();
    }

    @Test
    public void videoOrPhotoIsShownAndFinishReturnsTheFile() throws Exception {
        String video = tmp.newFile("record_1.mp4").getAbsolutePath();
        PreviewImgVideoActivity videoPreview = preview(video, "8000");
        assertEquals(View.VISIBLE, videoPreview.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, videoPreview.findViewById(R.id.ll_img_container).getVisibility());

        String photo = tmp.newFile("capture_1.jpg").getAbsolutePath();
        PreviewImgVideoActivity photoPreview = preview(photo, null);
        assertEquals(View.VISIBLE, photoPreview.findViewById(R.id.ll_img_container).getVisibility());
        // performClick runs the listener on the spot, so the result is already set when the next
        // lines read it.
        photoPreview.findViewById(R.id.tv_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(photoPreview).getResultCode());
        assertEquals(photo, shadowOf(photoPreview).getResultIntent().getStringExtra("filePath"));
    }
}
