/*
 * Builds image records through three constructors that chain, the four-argument one calling the
 * two-argument one, and exposes the data both as public fields and as accessors.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * One picture of a feed: its thumbnail and full-size urls, and the size and place of the view that
 * shows it (0 until laid out).
 */
public class FeedImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String thumbnailUrl;
    public String bigImageUrl;
    public int imageViewWidth;
    public int imageViewHeight;
    /**
     * No accessor reads or writes the position and no constructor sets it, so callers use these
     * public fields directly.
     */
    public int imageViewX;
    public int imageViewY;

    public FeedImageInfo() {
    }

    public FeedImageInfo(String thumbnailUrl, String bigImageUrl) {
        this.thumbnailUrl = thumbnailUrl;
        this.bigImageUrl = bigImageUrl;
    }

    /**
     * Sets the urls through the two-argument constructor first, then the size; imageViewX and
     * imageViewY keep their default 0.
     */
    public FeedImageInfo(String thumbnailUrl, String bigImageUrl, int imageViewWidth, int imageViewHeight) {
        this(thumbnailUrl, bigImageUrl);
        this.imageViewWidth = imageViewWidth;
        this.imageViewHeight = imageViewHeight;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    /**
     * No setter exists, so width and height change only through a constructor or the public field.
     */
    public int getImageViewWidth() {
        return imageViewWidth;
    }

    public int getImageViewHeight() {
        return imageViewHeight;
    }
}
