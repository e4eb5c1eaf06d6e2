package com.tencent.imsdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Tencent's IM SDK (a cloud service): groups, logins and messages live in this
 * process only.
 */
public class TIMFileElem extends TIMElem {

    private String fileName;
    private String path;

    public TIMFileElem() {
        type = TIMElemType.File;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The "download" copies the sent file to the given path. */
    public void getToFile(String destPath, TIMCallBack callBack) {
        try (InputStream in = new FileInputStream(new File(path)); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            callBack.onError(6004, String.valueOf(e.getMessage()));
            return;
        }
        callBack.onSuccess();
    }
}
