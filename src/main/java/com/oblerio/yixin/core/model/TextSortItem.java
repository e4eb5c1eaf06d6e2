/*
 * An ImageRequest2 whose getUrl returns a caller-given label rather than an address; the
 * constructor also fills the inherited subDir, fileName and extension fields.
 */
package com.oblerio.yixin.core.model;

import com.oblerio.yixin.common.task.ImageRequest2;

public class TextSortItem extends ImageRequest2 {

    private String label;

    public TextSortItem(String label, String subDir, String fileName, String extension) {
        this.label = label;
        this.subDir = subDir;
        this.fileName = fileName;
        this.extension = extension;
    }

    @Override
    public String getUrl() {
        return label;
    }

}
