/*
 * On a cell click, records each image's size and window position from the grid's cells, then opens
 * the multi-image viewer at the clicked index with all thumbnail URLs. The status bar height is
 * looked up once in the constructor and subtracted from each Y position.
 */
package com.oblerio.yixin.discover.feed.ninegridiview;

import android.content.Context;
import android.view.View;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.core.model.FeedImageInfo;

import java.util.ArrayList;
import java.util.List;

public class NineGridViewClickAdapter extends NineGridViewAdapter {
    private int statusHeight;

    public NineGridViewClickAdapter(Context context, List<FeedImageInfo> imageInfo) {
        super(context, imageInfo);
        statusHeight = getStatusHeight(context);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<FeedImageInfo> imageInfo) {
        for (int i = 0; i < imageInfo.size(); i++) {
            FeedImageInfo info = imageInfo.get(i);
            // Images beyond maxSize have no cell of their own, so they take the bounds of the last
            // visible cell.
            View imageView = i < nineGridView.getMaxSize() ? nineGridView.getChildAt(i) : nineGridView.getChildAt(nineGridView.getMaxSize() - 1);
            info.imageViewWidth = imageView.getWidth();
            info.imageViewHeight = imageView.getHeight();
            int[] points = new int[2];
            imageView.getLocationInWindow(points);
            info.imageViewX = points[0];
            // Converts the window Y to a position below the status bar; if the lookup failed,
            // statusHeight is -1 and Y ends up one pixel larger.
            info.imageViewY = points[1] - statusHeight;
        }
        startMultiImageViewActivity(index, imageInfo);
    }


    /**
     * Reads the framework's internal status_bar_height resource id through reflection and resolves
     * it to pixels, returning -1 if any step throws.
     */
    public int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }


    private void startMultiImageViewActivity(int index, List<FeedImageInfo> imageInfo) {
        if (imageInfo == null || imageInfo.isEmpty())
            return;

        ArrayList<String> originImageUrl = new ArrayList<>();
        for (FeedImageInfo info : imageInfo) {
            originImageUrl.add(info.getThumbnailUrl());
        }

        // The viewer opens on the clicked image's URL, and the URL list holds thumbnail URLs for
        // every image, including those beyond maxSize.
        ActivityUtils.startMultiImageViewerActivity(context, imageInfo.get(index).getThumbnailUrl(), originImageUrl, false);
    }
}
