/*
 * Pairs a local file path with the type chosen for it. The upload screen keeps these in its grid
 * list and as file-row tags, then groups them by type key when uploading.
 */
package com.oblerio.yixin.me.healthrecord;

import com.oblerio.yixin.core.model.FileNodeUsing;

import java.io.Serializable;

public class SelectedPic implements Serializable {

    private FileNodeUsing nodeUsing;
    private String picLocalPath;

    public FileNodeUsing getNodeUsing() {
        return nodeUsing;
    }

    public void setNodeUsing(FileNodeUsing nodeUsing) {
        this.nodeUsing = nodeUsing;
    }

    public String getPicLocalPath() {
        return picLocalPath;
    }

    public void setPicLocalPath(String picLocalPath) {
        this.picLocalPath = picLocalPath;
    }
}
