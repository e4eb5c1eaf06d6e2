/*
 * Helpers for subclasses that open the multi-media picker for the image-to-video flow and pass a
 * picked image list on to the image-to-video screen.
 */
package com.oblerio.yixin.discover.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblerio.yixin.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaSelectLauncher {

    protected void startImageToVideoFromIntent(Activity activity, Intent data) {
        startImageToVideo(activity, data.getStringArrayListExtra("upload_file_list"));
    }

    protected void startImageToVideo(Activity activity, List<String> imageUrls) {
        Bundle bundle = new Bundle();
        // The list must be an ArrayList or null; any other List type makes this cast throw
        // ClassCastException.
        bundle.putStringArrayList("imageUrls", (ArrayList<String>) imageUrls);
        ActivityUtils.startImageToVideoActivity(activity, bundle);
    }

    protected void startMediaSelect(Activity activity) {
        Intent intent = new Intent(activity, SelectMultiMediaForCreateFeedActivity.class);
        intent.putExtra("max_select_count", 9);
        intent.putExtra("select_multimedia_send_btn", "下一步");
        intent.putExtra("select_multimedia_is_image_to_video", true);
        // The result returns to the activity's onActivityResult with request code 113;
        // startImageToVideoFromIntent reads the list from the upload_file_list extra of such
        // result data.
        activity.startActivityForResult(intent, 113);
    }

}
