/*
 * Describes one item to share, tagged with a SharedContentType. It is either an in-memory bitmap
 * or a titled link with a description and an image URL. Each of the two filling constructors sets
 * one form and leaves the other form's fields null, and setters can fill any field afterwards.
 */
package com.oblerio.yixin.core.model;

import android.graphics.Bitmap;
import java.io.Serializable;

public class SharedContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private SharedContentType type;

    private String title;

    private String linkedUrl;

    private String imageUrl;

    private Bitmap bitmap;

    private String desc;

    public SharedContent() {
    }

    /**
     * Leaves title, desc and both URLs null.
     */
    public SharedContent(SharedContentType type, Bitmap bitmap) {
        this.type = type;
        this.bitmap = bitmap;
    }

    /**
     * The strings come in the order title, desc, linkedUrl, imageUrl, which differs from the field
     * order. All four are Strings, so swapped arguments compile without error.
     */
    public SharedContent(SharedContentType type, String title, String desc, String linkedUrl, String imageUrl) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.linkedUrl = linkedUrl;
        this.imageUrl = imageUrl;
    }

    public SharedContentType getType() {
        return type;
    }

    public void setType(SharedContentType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkedUrl() {
        return linkedUrl;
    }

    public void setLinkedUrl(String linkedUrl) {
        this.linkedUrl = linkedUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
