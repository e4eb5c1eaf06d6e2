/*
 * Supplies a NineGridView with its image list, creates the cell views and receives cell clicks,
 * where the base click handler does nothing and subclasses override it. The grid reads the list in
 * setAdapter and again at click time.
 */
package com.oblerio.yixin.discover.feed.ninegridiview;

import android.content.Context;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.core.model.FeedImageInfo;

import java.io.Serializable;
import java.util.List;

public abstract class NineGridViewAdapter implements Serializable {
    private List<FeedImageInfo> imageInfo;
    protected Context context;

    public NineGridViewAdapter(Context context, List<FeedImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    /**
     * Cells are NineGridViewWrapper instances, which the grid checks for when setting the overflow
     * count and GIF flag; returning another type drops those marks.
     */
    protected SimpleDraweeView generateImageView(Context context) {
        SimpleDraweeView imageView = new NineGridViewWrapper(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<FeedImageInfo> imageInfo) {
    }

    public List<FeedImageInfo> getImageInfo() {
        return imageInfo;
    }

    /**
     * Replacing the list does not refresh the grid until setAdapter is called again.
     */
    public void setImageInfoList(List<FeedImageInfo> imageInfo) {
        this.imageInfo = imageInfo;
    }
}
