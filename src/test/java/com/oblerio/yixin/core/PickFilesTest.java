/*
 * Covers the picture and file pickers through the intents they start and the data sources they
 * read. PhotoPickerDialog tests show the dialog, press one of its buttons with click, and inspect
 * the intent started for a result. CropHelper is checked both for the crop intent it starts and
 * for reading its output from either an extra or the data URI. SelectFileActivity is pointed at a
 * temporary directory and must return the clicked file's path. ImageDataSource and VideoDataSource
 * read from MediaStoreInTestHost, an in-memory SQLite provider registered under the media
 * authority.
 */
package com.oblerio.yixin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.PhotoPickerDialog;
import com.oblerio.yixin.core.crop.CropHelper;
import com.oblerio.yixin.core.multimedia.ImageDataSource;
import com.oblerio.yixin.core.multimedia.VideoDataSource;
import com.oblerio.yixin.core.multimedia.model.AlbumInfo;
import com.oblerio.yixin.core.multimedia.model.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Picking pictures (camera, album, several at once), cropping them, and picking a file.
 */
@RunWith(RobolectricTestRunner.class)
public class PickFilesTest {

    /**
     * A fresh activity each call, so no earlier started intents are left to read.
     */
    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The device's media store as the album list reads it: one table per kind of media, and a
     * selection placed in the WHERE clause within brackets.
     */
    public static class MediaStoreInTestHost extends ContentProvider {
        /**
         * In-memory database created in onCreate; each registration of the provider starts with
         * empty tables.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The table names images and video match the second path segment of the media store
            // URIs the tests use.
            db.execSQL("create table images (_id integer primary key, _data text, _size integer,"
                    + " bucket_id text, bucket_display_name text, date_modified integer)");
            db.execSQL("create table video (_id integer primary key, _data text, _size integer, duration integer,"
                    + " width integer, height integer, bucket_id text, bucket_display_name text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(uri.getPathSegments().get(1));
            // Projection, selection, args and sort order pass straight to SQLite, with no grouping
            // or having.
            return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the input URI with the new row id appended; SQLiteDatabase.insert gives -1
            // on failure, which would be appended as is.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPathSegments().get(1), null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Clicks a button in the most recent dialog, then drains the main looper so any start the
     * click posted runs before the test reads the activity's intents.
     */
    private static void click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCameraWritesToTheRecordedPath() {
        Activity activity = activity();
        // CAMERA is granted first, so the click is expected to go straight to the capture intent.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PhotoPickerDialog.getInstance(activity).show2();
        click(R.id.photo_picker_camera);

        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoPickerDialog.REQUEST_CAMERA, started.requestCode);
        Intent capture = started.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // The capture target's last path segment must equal the file name of the path the dialog
        // reports from getCapturedPath.
        assertEquals(new File(PhotoPickerDialog.getInstance(activity).getCapturedPath()).getName(), output.getLastPathSegment());
    }

    @Test
    public void theAlbumPicksOneImageOrSeveralInFeedMode() {
        Activity activity = activity();
        PhotoPickerDialog.getInstance(activity).show2();
        click(R.id.photo_picker_album);
        // In the default mode the album button opens the system picker with ACTION_PICK.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        PhotoPickerDialog picker = PhotoPickerDialog.getInstance(activity);
        // Feed mode with a cap of 9: the album button must then open SelectMultiMediaActivity
        // carrying that cap as max_select_count.
        picker.setFeedMode(true);
        picker.setMaxSelectCount(9);
        picker.show2();
        click(R.id.photo_picker_album);
        Intent multi = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectMultiMediaActivity.class.getName(), multi.getComponent().getClassName());
        assertEquals(9, multi.getIntExtra("max_select_count", 0));
    }

    @Test
    public void cropStartsWithTheAspectRatioAndReturnsItsOutput() {
        Activity activity = activity();
        Uri source = Uri.fromFile(new File("/tmp/source.jpg"));
        Uri output = Uri.fromFile(new File("/tmp/cropped.jpg"));
        // Aspect ratio 100 by 150; only aspectY is checked on the started intent.
        new CropHelper(source).setOutputUri(output).setAspectRatio(100, 150).start(activity);

        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropHelper.REQUEST_CROP, started.requestCode);
        assertEquals(150, started.intent.getIntExtra("aspectY", 0));
        // The result URI is read from EXTRA_OUTPUT, and from the intent's data when no such extra
        // is present.
        assertEquals(output, CropHelper.getCropResultUri(new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output)));
        assertEquals(output, CropHelper.getCropResultUri(new Intent().setData(output)));
    }

    @Test
    public void aPickedFileComesBackToTheCaller() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        File report = new File(dir, "report.pdf");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write(new byte[]{1, 2, 3});
        }
        // rootPath points the activity at the temp directory, which holds only report.pdf, so the
        // first row is that file; the upload flag is set, and the clicked path is expected in the
        // result intent.
        Intent intent = new Intent().putExtra("rootPath", dir.getAbsolutePath()).putExtra("is_from_health_record_upload", true);
        SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
        ListView list = select.findViewById(R.id.activity_select_file_list_view);
        // populateItems lays out the ListView's children, so getChildAt(0) is a real row to click.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        assertEquals(report.getAbsolutePath(), shadowOf(select).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void eachAlbumShowsItsLatestPictureAsItsCover() throws Exception {
        // Registered under the media authority so MediaStore URIs resolve to the in-memory tables.
        Robolectric.setupContentProvider(MediaStoreInTestHost.class, "media");
        File dir = Files.createTempDirectory("Camera").toFile();
        // b.jpg is inserted after a.jpg, so it gets the higher _id; date_modified stays null for
        // both.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File picture = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(new byte[]{1, 2, 3});
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, picture.getAbsolutePath());
            values.put(MediaStore.Images.Media.BUCKET_ID, "1");
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        List<AlbumInfo> albums = new ImageDataSource().loadAlbums(RuntimeEnvironment.getApplication());
        // One bucket yields two entries: an extra entry at index 0 ahead of the Camera bucket at
        // index 1, and both use the later-inserted b.jpg as cover.
        assertEquals(2, albums.size());
        assertEquals("Camera", albums.get(1).bucketName);
        assertEquals(new File(dir, "b.jpg").getAbsolutePath(), albums.get(1).cover);
        assertEquals(new File(dir, "b.jpg").getAbsolutePath(), albums.get(0).cover);
    }

    @Test
    public void aVideoInTheAlbumIsListed() {
        Robolectric.setupContentProvider(MediaStoreInTestHost.class, "media");
        ContentValues values = new ContentValues();
        // Bucket id 1 matches the id passed to loadMedia; width, height and bucket name are left
        // unset.
        values.put(MediaStore.Video.Media.DATA, "/sdcard/DCIM/Camera/walk.mp4");
        values.put(MediaStore.Video.Media.SIZE, 1024);
        values.put(MediaStore.Video.Media.DURATION, 3000);
        values.put(MediaStore.Video.Media.BUCKET_ID, "1");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        List<MediaInfo> videos = new VideoDataSource().loadMedia(RuntimeEnvironment.getApplication(), "1");
        assertEquals(1, videos.size());
        assertEquals("/sdcard/DCIM/Camera/walk.mp4", videos.get(0).path);
        // The duration comes back as stored, 3000.
        assertEquals(3000, videos.get(0).duration);
    }
}
