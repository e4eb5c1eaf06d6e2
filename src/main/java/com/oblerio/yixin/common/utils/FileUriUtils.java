/*
 * Wraps FileProvider so that a File becomes a content Uri under the authority packageName +
 * ".fileprovider". That authority must match a provider in the manifest whose paths cover the
 * file, or FileProvider throws. The second helper puts the Uri on an Intent with read access and,
 * when asked, write access.
 */
package com.oblerio.yixin.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 给其他应用分享文件的 Uri
 */
public class FileUriUtils {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        intent.setDataAndType(getUriForFile(context, file), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writeAble) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
