/*
 * Chooses camera preview and picture dimensions from the sizes a device reports in its
 * Camera.Parameters. Both methods copy the supported list, sort it by pixel count (width times
 * height), log it, drop portrait sizes and pick from what remains. When the device reports no
 * list, or filtering leaves nothing, they fall back to the size already set in the parameters, and
 * they throw IllegalStateException if that is null too. The class holds no state, so the methods
 * can be called in any order; CameraManager calls the preview method first and passes its result
 * to the picture method.
 */
package com.oblerio.yixin.core.idcard;

import android.graphics.Point;
import android.hardware.Camera;

import com.oblerio.yixin.common.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * camera相关参数配置辅助类
 *
 */
public final class CameraConfiguration {

    private static final String TAG = CameraConfiguration.class.getSimpleName();

    private static final Pattern SEMICOLON_PATTERN = Pattern.compile(";");

    /**
     * Returns the largest landscape preview size that fits within spaceWidth by spaceHeight. For
     * example, with a 1280x720 space and supported sizes 1920x1080, 1280x720 and 640x480, sorting
     * keeps that order, 1920x1080 is removed for exceeding the space, and 1280x720 is returned.
     */
    @SuppressWarnings("deprecation")
    public static Point findBestPreviewSize(Camera.Parameters parameters,
                                            int spaceWidth,
                                            int spaceHeight,
                                            float ratio) {

        Logger.logDebug(TAG, "findBestPreviewSizeValue spaceWidth = " + spaceWidth + ", spaceHeight = " + spaceHeight);

        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();

        // A null list means the device offered no choices, so the current preview size is returned
        // unchanged.
        if (rawSupportedSizes == null) {
            Logger.logDebug(TAG,
                    "Device returned no supported preview sizes; using default");
            Camera.Size defaultSize = parameters.getPreviewSize();
            if (defaultSize == null) {
                throw new IllegalStateException(
                        "Parameters contained no preview size!");
            }
            return new Point(defaultSize.width, defaultSize.height);
        }

        // 降序排列
        List<Camera.Size> supportedPreviewSizes = new ArrayList<>(
                rawSupportedSizes);
        // Sorting a copy leaves the list from the parameters untouched; Collections.sort is
        // stable, so sizes with equal pixel counts keep the device's order.
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size a, Camera.Size b) {
                return compareSizes(a, b);
            }

            public int compareSizes(Camera.Size a, Camera.Size b) {
                // The larger pixel count sorts first, giving descending order: 1920x1080 (2073600
                // pixels) comes before 1280x720 (921600 pixels).
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        // Builds a space-separated WIDTHxHEIGHT list used only for the debug log.
        StringBuilder previewSizesString = new StringBuilder();
        for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
            previewSizesString.append(supportedPreviewSize.width)
                    .append('x')
                    .append(supportedPreviewSize.height)
                    .append(' ');
        }
        Logger.logDebug(TAG, "Supported preview sizes: " + previewSizesString);

        // Remove sizes that are unsuitable
        Iterator<Camera.Size> it = supportedPreviewSizes.iterator();
        while (it.hasNext()) {
            Camera.Size supportedPreviewSize = it.next();
            int realWidth = supportedPreviewSize.width;
            int realHeight = supportedPreviewSize.height;
            // A size is dropped if it is portrait (width below height) or larger than the space in
            // either dimension; a size exactly equal to the space is kept.
            if (realWidth < realHeight || realWidth > spaceWidth || realHeight > spaceHeight) {
                it.remove();
            }
        }

        // Use the largest remaining preview size
        if (!supportedPreviewSizes.isEmpty()) {
            // After sorting and filtering, index 0 holds the largest remaining size.
            Camera.Size largestPreview = supportedPreviewSizes.get(0);
            Point largestSize = new Point(largestPreview.width, largestPreview.height);
            Logger.logDebug(TAG, "Using largest suitable preview size: " + largestSize);
            return largestSize;
        }

        // If there is nothing at all suitable, return current preview size
        Camera.Size defaultPreview = parameters.getPreviewSize();
        // Reached when every size was filtered out, for example when the space is smaller than the
        // smallest supported landscape size.
        if (defaultPreview == null) {
            throw new IllegalStateException(
                    "Parameters contained no preview size!");
        }
        Point defaultSize = new Point(defaultPreview.width, defaultPreview.height);
        Logger.logDebug(TAG, "No suitable preview sizes, using default: " + defaultSize);

        return defaultSize;
    }



    /**
     * Returns the landscape picture size with the fewest pixels whose width is at least 1024, or
     * otherwise the largest landscape size.
     */
    public static Point findBestPictureSize(Camera.Parameters parameters,
                                             Point previewSize) {

        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPictureSizes();

        if (rawSupportedSizes == null) {
            Logger.logDebug(TAG,
                    "Device returned no supported picture sizes; using default");
            Camera.Size defaultSize = parameters.getPictureSize();
            if (defaultSize == null) {
                throw new IllegalStateException(
                        "Parameters contained no picture size!");
            }
            return new Point(defaultSize.width, defaultSize.height);
        }

        // 升序排列
        List<Camera.Size> supportedPreviewSizes = new ArrayList<>(
        rawSupportedSizes);
        // Sorting a copy in ascending pixel order means the first size to pass the width test
        // below is the smallest qualifying size.
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size a, Camera.Size b) {
            return compareSizes(a, b);
        }

        public int compareSizes(Camera.Size a, Camera.Size b) {
            // The signs are reversed compared with the preview comparator, so the size with fewer
            // pixels sorts first.
            int aPixels = a.height * a.width;
            int bPixels = b.height * b.width;
            if (bPixels < aPixels) {
                return 1;
            }
            if (bPixels > aPixels) {
                return -1;
            }
            return 0;
        }
        });

        StringBuilder previewSizesString = new StringBuilder();
        for (Camera.Size supportedPreviewSize : supportedPreviewSizes) {
            previewSizesString.append(supportedPreviewSize.width)
                    .append('x')
                    .append(supportedPreviewSize.height)
                    .append(' ');
        }
        Logger.logDebug(TAG, "Supported picture sizes: " + previewSizesString);

        // Remove sizes that are unsuitable
        Iterator<Camera.Size> it = supportedPreviewSizes.iterator();
        while (it.hasNext()) {
            Camera.Size supportedPreviewSize = it.next();
            int realWidth = supportedPreviewSize.width;
            int realHeight = supportedPreviewSize.height;
            // Only portrait sizes are removed here; no space limit applies to pictures.
            if (realWidth < realHeight) {
                it.remove();
            }
        }

        if (!supportedPreviewSizes.isEmpty()) {
            // Example: for 640x480, 1024x768 and 2048x1536 this returns 1024x768, the first size
            // whose width reaches 1024.
            for(Camera.Size size: supportedPreviewSizes){
                if(size.width >= 1024){
                    Logger.logDebug(TAG, "Using large than 1024 picture size: " + size);
                    return new Point(size.width, size.height);
                }
            }
            // No landscape size is 1024 wide, so the last element, which has the most pixels, is
            // used; for example, 640x480 and 800x600 give 800x600.
            Camera.Size largestPreview = supportedPreviewSizes.get(supportedPreviewSizes.size()-1);
            Logger.logDebug(TAG, "Using largest suitable picture size: " + largestPreview);
            return new Point(largestPreview.width, largestPreview.height);
        }

        // If there is nothing at all suitable, return current picture size
        Camera.Size defaultPreview = parameters.getPictureSize();
        // Reached only when every supported size is portrait; the current picture size is used
        // instead.
        if (defaultPreview == null) {
            throw new IllegalStateException(
                    "Parameters contained no preview size!");
        }
        Point defaultSize = new Point(defaultPreview.width, defaultPreview.height);
        Logger.logDebug(TAG, "No suitable picture sizes, using default: " + defaultSize);

        return defaultSize;
    }
}
