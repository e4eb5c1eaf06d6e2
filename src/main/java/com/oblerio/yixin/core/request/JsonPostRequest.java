/*
 * Lets a caller post to any backend path without writing its own request class. The field map is
 * serialised with fastjson into the single "data" parameter, each listed file is attached through
 * the request builder, and the answer's data is returned as a JSONObject. Arguments passed when
 * the task runs are ignored.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.okhttp.builder.RequestBuilder;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Posts the given fields as "data" to a path of the backend (for the calls that have no request
 * class of their own), with the given files as multipart parts; the callback gets the answer's
 * data object.
 */
public class JsonPostRequest extends AbsAsyncTask {

    private String path;
    private Map<String, ?> fields;
    /**
     * Null in the shorter constructor, which means the request carries no file parts.
     */
    private List<String> filePaths;

    public JsonPostRequest(Context context, String path, Map<String, ?> fields, ResultCallback callback) {
        this(context, path, fields, null, callback);
    }

    public JsonPostRequest(Context context, String path, Map<String, ?> fields, List<String> filePaths, ResultCallback callback) {
        super(context, callback);
        this.path = path;
        this.fields = fields;
        this.filePaths = filePaths;
    }

    @Override
    protected String getUrl() {
        // The path is appended to the base URL unchanged, so it needs its own leading slash, as in
        // "/im/authorize/groupChat/queryHosNumberInfo".
        return ApiEndpoints.getBaseUrl() + path;
    }

    @Override
    protected RequestBuilder buildRequest(RequestBuilder builder) {
        if (filePaths != null) {
            for (String filePath : filePaths) {
                // One addFile call per path, with FileUtils.getFileName of that path as its first
                // argument; whether the file exists is not checked here.
                builder.addFile(FileUtils.getFileName(filePath), filePath, new File(filePath));
            }
        }
        return builder;
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<>();
        // A map {"id":3} is sent as data={"id":3}; a null map is serialised by fastjson as the
        // text "null".
        map.put("data", JSON.toJSONString(fields));
        return map;
    }

    @Override
    protected Object parseData(int code, String msg, Object data) {
        return parseJson(data);
    }

    protected JSONObject parseJson(Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
