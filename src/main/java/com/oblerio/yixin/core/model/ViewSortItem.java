/*
 * An ImageRequest2 that reports its title from getUrl and carries a file name plus an optional
 * public View.
 */
package com.oblerio.yixin.core.model;

import android.view.View;

import com.oblerio.yixin.common.task.ImageRequest2;

public class ViewSortItem extends ImageRequest2 {

    private String title;
    public View view;
    
    public ViewSortItem(String title, String fileName, View view) {
        this.title = title;
        this.fileName = fileName;
        this.view = view;
    }
    
    public ViewSortItem(String title, String fileName) {
        // Delegates with a null view, so code that reads view must handle null.
        this(title, fileName, null);
    }
    
    @Override
    public String getUrl() {
        return title;
    }

}
