/*
 * Opens MultiMediaPreviewActivity with a current picture and a one-entry selected list that both
 * name a file that does not exist. It then checks that the screen did not finish itself during
 * setup.
 */
package com.oblerio.yixin.core.multimedia;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The picture preview opens even when the picked picture is no longer in the album.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiMediaPreviewActivityTest {

    @Test
    public void opensWhenThePickedPictureLeftTheAlbum() {
        Application app = RuntimeEnvironment.getApplication();
        // as SelectMultiMediaForCreateFeedActivity.openPreview opens it
        Intent intent = new Intent(app, MultiMediaPreviewActivity.class);
        // Nothing exists at this path in the test environment, so no album entry can match it.
        intent.putExtra("currentImagePath", "/sdcard/DCIM/gone.jpg");
        // An ArrayList binds to putExtra's Serializable overload, so the list travels as a
        // Serializable extra.
        intent.putExtra("selectedList", new ArrayList<>(Arrays.asList("/sdcard/DCIM/gone.jpg")));
        MultiMediaPreviewActivity activity = Robolectric.buildActivity(MultiMediaPreviewActivity.class, intent)
                .setup().get();
        // isFinishing is false only if nothing during create, start or resume called finish.
        assertFalse(activity.isFinishing());
    }
}
