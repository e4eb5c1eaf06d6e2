package com.oblerio.yixin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.PhotoPickerDialog;
import com.oblerio.yixin.core.crop.CropHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Picking pictures (camera, album, several at once), cropping them, and picking a file.
 */
@RunWith(RobolectricTestRunner.class)
public class PickFilesTest {

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCameraWritesToTheRecordedPath() {
        Activity activity = activity();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PhotoPickerDialog.getInstance(activity).show2();
        click(R.id.photo_picker_camera);

        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoPickerDialog.REQUEST_CAMERA, started.requestCode);
        Intent capture = started.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        assertEquals(new File(PhotoPickerDialog.getInstance(activity).getCapturedPath()).getName(), output.getLastPathSegment());
    }

    @Test
    public void theAlbumPicksOneImageOrSeveralInFeedMode() {
        Activity activity = activity();
        PhotoPickerDialog.getInstance(activity).show2();
        click(R.id.photo_picker_album);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        PhotoPickerDialog picker = PhotoPickerDialog.getInstance(activity);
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
        new CropHelper(source).setOutputUri(output).setAspectRatio(100, 150).start(activity);

        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropHelper.REQUEST_CROP, started.requestCode);
        assertEquals(150, started.intent.getIntExtra("aspectY", 0));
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
        Intent intent = new Intent().putExtra("rootPath", dir.getAbsolutePath()).putExtra("is_from_health_record_upload", true);
        SelectFileActivity select = Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
        ListView list = select.findViewById(R.id.activity_select_file_list_view);
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        assertEquals(report.getAbsolutePath(), shadowOf(select).getResultIntent().getStringExtra("filePath"));
    }
}
