/*
 * Stores and reads byte blobs as files in one per-application directory on external storage, whose
 * path is built from the package name with dots turned into slashes. The constructor builds that
 * path and asks BusinessLogic to create the directory. writeFile names each new file after the
 * current millisecond clock and returns its full path, while readFile and getCachePath take a name
 * relative to that directory. Failures show up as null returns instead of exceptions.
 */
package com.tencent.teduboard.im;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.teduboard.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
    private final String logTag = FileCache.class.getSimpleName();

    String cacheDirectory;
    String packageName;

    public FileCache(Context context) {
        packageName = context.getPackageName();
        // For package a.b.c the directory ends in /boardsdk/a/b/c/imcache/, and the trailing slash
        // lets later code append a bare file name.
        cacheDirectory = Environment.getExternalStorageDirectory().getPath() + "/tencent/boardsdk/" + packageName.replace(".", "/") + "/imcache/";
        BusinessLogic.createDirectory(cacheDirectory);
    }

    public String getCachePath(String fileName) {
        return (cacheDirectory + fileName);
    }

    /**
     * Returns null for a null or empty name or a missing file; otherwise returns a buffer sized to
     * the file length.
     */
    public byte[] readFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String filePath = cacheDirectory + fileName;
        if (!BusinessLogic.exists(filePath)) {
            return null;
        }
        File file = BusinessLogic.getFile(filePath);
        // The length is cast to int, and readFully must fill the array exactly, so the whole file
        // is read in one pass.
        byte[] bytes = new byte[(int) file.length()];
        BufferedInputStream bis = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            DataInputStream inputStream = new DataInputStream(bis);
            inputStream.readFully(bytes);
            inputStream.close();
        } catch (IOException e) {
            // Throws FileNotFoundException
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }
        return bytes;
    }

    /**
     * 保存文件到本地
     */
    public String writeFile(byte[] bytes) {
        // Null or empty input writes nothing and returns null, the same result as a failed write.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // The file name is the millisecond timestamp, so the returned path is the only handle the
        // caller gets to the stored bytes.
        String filePath = cacheDirectory + System.currentTimeMillis();
        BufferedOutputStream bos = null;
        boolean is_failed = false;

        try {
            File file = new File(filePath);
            file.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(file));
            DataOutputStream outputStream = new DataOutputStream(bos);
            outputStream.write(bytes);
            outputStream.close();
        } catch (IOException e) {
            // throws FileNotFoundException
            is_failed = true;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Logger.info(logTag, "saveToFile: close BufferedOutputStream failed.");
                }
            }
        }

        // An IOException while creating or writing yields null; an error while closing is only
        // logged and still returns the path.
        return is_failed ? null : filePath;
    }
}
