/*
 * Describes one item with an image, name, onwnerName and description, plus three int values,
 * visible, category and pageInstId, all plain state set from outside.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class FamousDocMagazine implements Serializable {

    private static final long serialVersionUID = 1L;

    private String image;

    /**
     * Stored as an int rather than a boolean; the class gives its values no meaning, and an unset
     * one is 0.
     */
    private int visible;

    private String name;

    private String onwnerName;

    private String description;

    /**
     * An int code with no check or named constants here, so any value is accepted, including 0
     * when unset.
     */
    private int category;

    private int pageInstId;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOnwnerName() {
        return onwnerName;
    }

    public void setOnwnerName(String onwnerName) {
        this.onwnerName = onwnerName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getPageInstId() {
        return pageInstId;
    }

    public void setPageInstId(int pageInstId) {
        this.pageInstId = pageInstId;
    }
}
