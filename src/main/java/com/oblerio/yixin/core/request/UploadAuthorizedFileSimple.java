/*
 * Performs the same single-file authorized upload as UploadAuthorizedFile, with the same URL, part
 * and parsing, under a separate type name.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.network.ResultCallback;

import org.json.JSONObject;

public class UploadAuthorizedFileSimple extends UploadAuthorizedFile {

    public UploadAuthorizedFileSimple(Context context, String path, ResultCallback<JSONObject> callback) {
        super(context, path, callback);
    }

}
