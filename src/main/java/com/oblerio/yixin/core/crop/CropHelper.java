/*
 * Builds one intent for the system crop screen around a source image Uri and launches it for a
 * result under REQUEST_CROP. The constructor sets the fixed extras. The chained setters add the
 * output Uri and the aspect ratio. start sends the intent as it stands at that moment, so every
 * setter must run before it. After the screen returns, getCropResultUri reads the result back.
 */
package com.oblerio.yixin.core.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 调用系统的裁剪界面，结果以请求码 REQUEST_CROP 返回
 */
public class CropHelper {

    public static final int REQUEST_CROP = 6709;

    private final Intent cropIntent = new Intent("com.android.camera.action.CROP");

    public CropHelper(Uri source) {
        cropIntent.setDataAndType(source, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("scale", true);
        // With return-data off, the result is expected at the Uri set through setOutputUri and not
        // inside the returned intent.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("outputFormat", "JPEG");
        // Read and write grants let the crop screen open the source Uri and write to the output
        // Uri.
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public CropHelper setOutputUri(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public CropHelper setAspectRatio(int x, int y) {
        cropIntent.putExtra("aspectX", x);
        cropIntent.putExtra("aspectY", y);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /**
     * 裁剪结果的 Uri：结果中带回的输出地址，没有时为结果的 data
     */
    public static Uri getCropResultUri(Intent result) {
        // A null result intent gives null instead of throwing.
        if (result == null) {
            return null;
        }
        Uri output = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri carried in the result wins, and the intent's data Uri is only the
        // fallback.
        return output != null ? output : result.getData();
    }
}
