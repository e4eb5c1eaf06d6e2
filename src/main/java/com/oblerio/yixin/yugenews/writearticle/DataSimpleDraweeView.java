/*
 * A Fresco SimpleDraweeView subclass that carries three extra strings, a source path, a thumbnail
 * path and a description, next to the image it shows; the constructors only forward to the parent
 * and the strings move solely through the plain accessors.
 */
package com.oblerio.yixin.yugenews.writearticle;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class DataSimpleDraweeView extends com.facebook.drawee.view.SimpleDraweeView {
    /**
     * The view never reads these three fields itself; each stays null until its setter is called.
     */
    private String sourcePath;
    private String thumbnailPath;
    private String desc;

    public DataSimpleDraweeView(Context context) {
        super(context);
    }

    public DataSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DataSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
