/*
 * Covers feed creation under Robolectric. Two tests write a draft to NoEncryptCorePref in the JSON
 * form the screen saves and check it is restored when the screen opens. One follows a picture
 * through the picker and ImageToVideoActivity, delivering each activity result by hand with
 * receiveResult because Robolectric only records started activities. The last reads the picker's
 * media order from a MediaStore provider registered for the test. NATIVE graphics mode gives real
 * bitmap encoding and decoding.
 */
package com.oblerio.yixin.discover.feed;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.oblerio.yixin.MediaPlayerAsOnDevice;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.PickFilesTest;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.multimedia.model.MediaInfo;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.discover.feed.imagetovideo.ImageToVideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * A feed draft, stored as the screen stores it when the user leaves with "是", comes back with its
 * text and its location when the feed screen opens again; pictures picked through 图片转视频 open
 * the picture-to-video screen, whose export hands the video back to the feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaPlayerAsOnDevice.class)
public class CreateFeedActivityTest {

    /**
     * The JUnit rule gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedDraftComesBackWithItsLocation() {
        Application app = RuntimeEnvironment.getApplication();
        FeedDraft draft = new FeedDraft();
        draft.setContent("今天的康复训练做完了，感觉很好");
        // The title of this PoiItem is what the location setting item shows after the draft is
        // restored.
        PoiItem poi = new PoiItem("B000A83M61", new LatLonPoint(39.91, 116.41), "协和医院", "帅府园1号");
        poi.setProvinceName("北京市");
        poi.setCityName("北京市");
        poi.setAdName("东城区");
        draft.setLocation(poi);
        // the form that CreateFeedActivity.saveDraft writes
        NoEncryptCorePref.getInstance(app).setFeedDraft(SessionStore.getAccountId(app), JSON.toJSONString(draft));

        // setup() runs create, start and resume, so the draft must already be stored before the
        // activity is built.
        CreateFeedActivity activity = Robolectric.buildActivity(CreateFeedActivity.class,
                new Intent(app, CreateFeedActivity.class)).setup().get();

        assertEquals("今天的康复训练做完了，感觉很好",
                ((EditText) activity.findViewById(R.id.activity_create_feed_title)).getText().toString());
        assertEquals("协和医院",
                ((SettingItem) activity.findViewById(R.id.setting_item_create_feed_location)).getRightText());
    }

    @Test
    public void draftWhoseLocationHasNoPointStillOpens() {
        Application app = RuntimeEnvironment.getApplication();
        FeedDraft draft = new FeedDraft();
        // The location has no LatLonPoint; the screen must still open and show the place title.
        draft.setLocation(new PoiItem("B000A83M62", null, "社区卫生站", ""));
        NoEncryptCorePref.getInstance(app).setFeedDraft(SessionStore.getAccountId(app), JSON.toJSONString(draft));

        CreateFeedActivity activity = Robolectric.buildActivity(CreateFeedActivity.class,
                new Intent(app, CreateFeedActivity.class)).setup().get();

        assertEquals("社区卫生站",
                ((SettingItem) activity.findViewById(R.id.setting_item_create_feed_location)).getRightText());
    }

    @Test
    public void picturesTurnedIntoAVideoComeBackToTheFeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The 64x64 blue bitmap is written as a real PNG so the editor can decode a first frame
        // from it.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File picture = tmp.newFile("a.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CreateFeedActivity feed = Robolectric.buildActivity(CreateFeedActivity.class,
                new Intent(app, CreateFeedActivity.class)).setup().get();
        View imageToVideo = feed.findViewById(R.id.activity_create_feed_eka_image_to_video);
        imageToVideo.performClick();
        // The click starts the picker for a result; the test checks which class it targets and
        // then answers it itself.
        ShadowActivity.IntentForResult pick = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(SelectMultiMediaForCreateFeedActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // The reply carries the one picked path under "upload_file_list", as the picker returns
        // it.
        shadowOf(feed).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("upload_file_list", picked));

        // The feed reacts to the picked picture by starting the editor for a result, and that
        // intent is used to build the editor.
        ShadowActivity.IntentForResult open = shadowOf(feed).getNextStartedActivityForResult();
        ImageToVideoActivity editor = Robolectric.buildActivity(ImageToVideoActivity.class, open.intent).setup().get();
        ImageView firstFrame = editor.findViewById(R.id.activity_image_to_video_first_frame);
        // The first frame is loaded asynchronously, so the test waits until the ImageView has a
        // drawable.
        waitFor(() -> firstFrame.getDrawable() != null);
        editor.findViewById(R.id.activity_image_to_video_export).performClick();
        // Export finishes the editor once it has set its result; the file at filePath must then be
        // non-empty.
        waitFor(editor::isFinishing);
        Intent video = shadowOf(editor).getResultIntent();
        assertTrue(new File(video.getStringExtra("filePath")).length() > 0);

        // The editor's result code and intent go back under the same request intent; afterwards
        // the feed hides the image-to-video button.
        shadowOf(feed).receiveResult(open.intent, shadowOf(editor).getResultCode(), video);
        assertEquals(View.GONE, imageToVideo.getVisibility());
    }

    @Test
    public void picturesAndAVideoMissingOnDiskAreListedNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the test MediaStore provider under the "media" authority so the inserts below
        // reach it.
        Robolectric.setupContentProvider(PickFilesTest.MediaStoreInTestHost.class, "media");
        // Pictures dated 1 and 3 and a video dated 2 whose path is not on disk. Sorted newest
        // first this gives picture 3, video 2, picture 1, so position 1 must be the video: images
        // and videos are merged by date, and a missing file is still listed.
        for (int day : new int[]{1, 3}) {
            ContentValues picture = new ContentValues();
            picture.put(MediaStore.Images.Media.DATA, tmp.newFile(day + ".jpg").getAbsolutePath());
            picture.put(MediaStore.Images.Media.DATE_MODIFIED, day);
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        }
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DATA, "/sdcard/DCIM/Camera/walk.mp4");
        video.put(MediaStore.Video.Media.DATE_MODIFIED, 2);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);

        SelectMultiMediaForCreateFeedActivity select = Robolectric.buildActivity(SelectMultiMediaForCreateFeedActivity.class,
                new Intent(app, SelectMultiMediaForCreateFeedActivity.class)).setup().get();
        GridView grid = select.findViewById(R.id.photo_grid_view);
        // The grid's adapter is only set once the media query has finished.
        waitFor(() -> grid.getAdapter() != null);

        assertEquals("/sdcard/DCIM/Camera/walk.mp4", ((MediaInfo) grid.getAdapter().getItem(1)).path);
    }
}
