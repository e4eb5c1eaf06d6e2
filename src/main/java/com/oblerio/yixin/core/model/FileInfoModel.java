/*
 * Holds four string attributes of one file: a URL, a name, a type and a size. Each is set and read
 * through plain accessors with no checks, so any of them may be null.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class FileInfoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    private String fileName;

    private String fileType;

    /**
     * Kept as text rather than a number, so a caller that needs arithmetic must parse it and
     * handle null or non-numeric content.
     */
    private String fileSize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }
}
