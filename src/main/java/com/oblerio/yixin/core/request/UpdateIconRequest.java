/*
 * Uploads a new account icon by reusing UploadAuthorizedFileSimple for the file upload. It only
 * changes the endpoint, whose query string carries the access token read from SessionStore when
 * the URL is built.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.core.ApiEndpoints;

import org.json.JSONObject;

public class UpdateIconRequest extends UploadAuthorizedFileSimple {

    public UpdateIconRequest(Context context, String filePath, ResultCallback<JSONObject> callback) {
        super(context, filePath, callback);
    }

    @Override
    protected String getUrl() {
        return ApiEndpoints.getBaseUrl() + "/im/authorize/account/updateIcon?access_token=" + SessionStore.getAccountPref(context);
    }
}
