/*
 * Value object for one face: a name that is used to resolve its image, plus a label.
 */
package com.oblerio.yixin.core.chat.face;

public class FaceItem implements Cloneable {
    private String name;
    private String label;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Makes a shallow copy through Object.clone, so the copy shares the same name and label
     * strings; returns null if cloning throws.
     */
    public FaceItem copy() {
        FaceItem newItem = null;
        try {
            newItem = (FaceItem) super.clone();
        } catch (Exception e) {
        }
        return newItem;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
