/*
 * Static helpers that turn files, content Uris, resources, Base64 text and Drawables into Bitmaps
 * and back, and that scale, rotate, overlay and save them. Size-limited decoding first reads only
 * the bounds, then picks a power-of-two inSampleSize, then decodes. Failures are logged and
 * returned as null. compressImageToFile and sampleAndRotateFile chain sampled decoding, EXIF
 * rotation and JPEG saving, with directories made through FileUtils.
 */
package com.oblerio.yixin.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片解码、缩放、旋转、保存
 */
public class BitmapUtils {

    /** 纹理的最大边长，超过的图片需要先缩小 */
    private static final int MAX_TEXTURE_SIZE = 4096;

    public static BitmapFactory.Options createDefaultOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    public static int getMaxTextureSizeCompat() {
        return MAX_TEXTURE_SIZE;
    }

    /** 图片的宽高，不解码像素；读不出时为 {0, 0} */
    public static int[] getImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // BitmapFactory reports -1 for both sides when the file cannot be decoded, and max turns
        // that into 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Returns the largest power of two that keeps both sides at or above the requested size.
     * Example: 4000x3000 for 1280x1280; 2000x1500 passes, 1000x750 fails, so the sample is 2. A
     * non-positive request means no downsampling.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** 边长不超过纹理上限的采样率（2 的幂） */
    private static int textureSampleSize(int width, int height) {
        int sample = 1;
        // Doubles until both sides fit the limit. Example: for 10000x3000, a sample of 2 still
        // leaves 5000, 4 leaves 2500, so the result is 4. Zero sizes from an unreadable file give
        // 1.
        while (width / sample > MAX_TEXTURE_SIZE || height / sample > MAX_TEXTURE_SIZE) {
            sample *= 2;
        }
        return sample;
    }

    /** 解码失败（含内存不足）返回 null */
    public static Bitmap decodeFileSafely(String path, BitmapFactory.Options options) {
        try {
            // BitmapFactory already returns null for unreadable files; only OutOfMemoryError is
            // caught here, and other errors reach the caller.
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.logError("BitmapUtils", e.toString());
            return null;
        }
    }

    /**
     * 按目标尺寸采样解码；exact 为 true 时再缩放到正好的尺寸
     */
    public static Bitmap decodeFileToBitmap(File file, int reqWidth, int reqHeight, boolean exact) {
        int[] size = getImageSize(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds come from a separate getImageSize pass, so the file is read twice.
        options.inSampleSize = sampleSize(size[0], size[1], reqWidth, reqHeight);
        Bitmap bitmap = decodeFileSafely(file.getAbsolutePath(), options);
        if (bitmap != null && exact) {
            // Exact scaling ignores aspect ratio: the sampled bitmap is stretched to reqWidth x
            // reqHeight.
            bitmap = scaleBitmap(bitmap, reqWidth, reqHeight, true);
        }
        return bitmap;
    }

    /**
     * 解码图片；scaled 为 true 时边长不超过纹理上限
     */
    public static Bitmap decodePathToBitmap(String path, boolean scaled) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (scaled) {
            int[] size = getImageSize(new File(path));
            options.inSampleSize = textureSampleSize(size[0], size[1]);
        }
        return decodeFileSafely(path, options);
    }

    public static Bitmap decodeUriScaled(Context context, Uri uri, boolean scaled) {
        try {
            // File Uris go through the path decoder. Other Uris are opened twice, once for bounds
            // and once for pixels, because a stream already read by the first pass cannot be
            // rewound.
            if ("file".equals(uri.getScheme())) {
                return decodePathToBitmap(uri.getPath(), scaled);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (scaled) {
                options.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                options.inJustDecodeBounds = false;
                // If the bounds pass failed, both sides are -1, the loop never runs, and the
                // sample stays 1.
                options.inSampleSize = textureSampleSize(options.outWidth, options.outHeight);
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception | OutOfMemoryError e) {
            Logger.logError("BitmapUtils", e.toString());
            return null;
        }
    }

    /**
     * 解码资源图片；rgb565 为 true 时每像素 2 字节
     */
    public static Bitmap decodeResourceToBitmap(android.content.res.Resources res, int resId, int sampleSize, boolean rgb565) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory treats any value below 1 the same as 1.
        options.inSampleSize = sampleSize;
        if (rgb565) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** 按屏幕大小采样解码 */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // The sample keeps the decoded image at least screen-sized on both sides; this is not an
        // exact resize.
        return decodeFileToBitmap(new File(path), DensityUtils.getScreenWidth(context),
                DensityUtils.getScreenHeight(context), false);
    }

    public static Bitmap decodeBase64Bitmap(String base64) {
        try {
            // Bad Base64 throws IllegalArgumentException and gives null; bytes that are not an
            // image make decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Logger.logError("BitmapUtils", e.toString());
            return null;
        }
    }

    public static String bitmapToBase64Jpeg(Bitmap bitmap) throws java.io.IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            // The JPEG is written at quality 90; NO_WRAP keeps the Base64 text on one line with no
            // newlines.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }

    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    public static Bitmap extractBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Returns the drawable's own bitmap, not a copy, so recycling it also affects the
        // drawable.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and clamping to 1 keeps createBitmap from
        // getting a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static Bitmap scaleBitmapByRatio(Bitmap bitmap, float ratio, boolean filter) {
        if (bitmap == null) {
            return null;
        }
        return scaleBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), filter);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap object; other angles
        // return a new bitmap.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The output grows to fit the rotated bounds; for example, 100x50 turned 90 degrees
        // becomes 50x100, and filtering smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scaling y by -1 mirrors top to bottom, and createBitmap places the result back at the
        // origin.
        matrix.postScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** 把 logo 画在图片正中 */
    public static Bitmap overlayBitmap(Bitmap bitmap, Bitmap logo) {
        // Drawing happens on a mutable ARGB_8888 copy, so the input bitmap is never drawn on, and
        // a copy is returned even when logo is null.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (logo != null) {
            Canvas canvas = new Canvas(result);
            // A logo larger than the image gets negative offsets and is clipped on every side.
            canvas.drawBitmap(logo, (result.getWidth() - logo.getWidth()) / 2f,
                    (result.getHeight() - logo.getHeight()) / 2f, null);
        }
        return result;
    }

    /** 缩小再放大得到模糊效果，radius 越大越模糊 */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // Example: radius 2 gives a ratio of 1/8, so an 800x600 image shrinks to 100x75 and is
        // filtered back up to 800x600, which smears the detail.
        float ratio = 1f / (radius * 4);
        Bitmap small = scaleBitmapByRatio(bitmap, ratio, true);
        return scaleBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * 图片在列表中显示的宽高：较长边为屏幕宽度的 0.6，保持比例
     */
    public static int[] fitSize(Context context, int width, int height) {
        int maxEdge = (int) (DensityUtils.getScreenWidth(context) * 0.6d);
        if (width <= 0 || height <= 0) {
            return new int[]{maxEdge, maxEdge};
        }
        // Example: on a 1080-pixel-wide screen maxEdge is 648, so 2000x1000 gives 648x324,
        // 1000x2000 gives 324x648, and non-positive sizes fall back to a 648 square.
        if (width >= height) {
            return new int[]{maxEdge, height * maxEdge / width};
        }
        return new int[]{width * maxEdge / height, maxEdge};
    }

    public static String getFilePathFromUri(Context context, Uri uri) {
        return FileUtils.getPathFromUri(context, uri);
    }

    private static String saveBitmap(Bitmap bitmap, String dir, String name, Bitmap.CompressFormat format) {
        // The directory is made first; an existing file with the same name is overwritten, and the
        // absolute path is returned, or null if opening or writing throws.
        FileUtils.createDir(dir);
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.logError("BitmapUtils", e.toString());
            return null;
        }
    }

    public static String saveBitmapAsJpeg(Bitmap bitmap, String dir, String name) {
        return saveBitmap(bitmap, dir, name, Bitmap.CompressFormat.JPEG);
    }

    public static String saveBitmapAsPng(Bitmap bitmap, String dir, String name) {
        return saveBitmap(bitmap, dir, name, Bitmap.CompressFormat.PNG);
    }

    /** 压缩为较小的 JPEG：边长不超过 1280 */
    public static boolean compressImageToFile(Context context, File src, File dest) {
        // Sampling halves the image only while both sides stay at or above 1280. Example:
        // 4000x3000 becomes 2000x1500.
        Bitmap bitmap = decodeFileToBitmap(src, 1280, 1280, false);
        if (bitmap == null) {
            return false;
        }
        // Orientation is read from the source file because the decoded bitmap carries no EXIF and
        // the saved JPEG gets none, so the pixels must already be upright.
        bitmap = rotateBitmap(bitmap, readExifDegrees(src.getAbsolutePath()));
        File parent = dest.getParentFile();
        // A dest with no parent directory is saved under ".", the working directory.
        return saveBitmapAsJpeg(bitmap, parent == null ? "." : parent.getAbsolutePath(), dest.getName()) != null;
    }

    /**
     * Only the three plain rotations map to degrees; mirrored orientations and any read error give
     * 0.
     */
    private static int readExifDegrees(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** 按屏幕大小采样并按 EXIF 方向转正后写回原文件 */
    public static void sampleAndRotateFile(Context context, String path) {
        if (path == null) {
            return;
        }
        // Read before the file is overwritten, since the rewritten JPEG keeps no EXIF orientation.
        int degrees = readExifDegrees(path);
        Bitmap bitmap = loadBitmap(context, path);
        if (bitmap == null) {
            return;
        }
        bitmap = rotateBitmap(bitmap, degrees);
        File file = new File(path);
        // The source path is overwritten with a quality-90 JPEG whatever its original format was.
        saveBitmapAsJpeg(bitmap, file.getParent(), file.getName());
    }

    /** 通知媒体库扫描新文件 */
    public static void scanMediaFile(Context context, String path) {
        // The scan runs asynchronously, with no MIME type and no completion callback.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void saveImageToGallery(Context context, String path) {
        try {
            // insertImage copies the file into the media store; a failure is only logged, and the
            // scan below still runs.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, new File(path).getName(), null);
        } catch (Exception e) {
            Logger.logError("BitmapUtils", e.toString());
        }
        scanMediaFile(context, path);
    }
}
