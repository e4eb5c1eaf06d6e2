/*
 * Collects a URL, form fields, headers and file parts, and build turns them into a POST wrapped in
 * an HttpRequestTask. When no file is added, the body is a URL-encoded form. When at least one
 * file is added, every field and file goes into a single multipart form body. build creates the
 * call on the shared client of OkHttpClientWrapper.
 */
package com.oblerio.yixin.common.okhttp.builder;

import com.oblerio.yixin.common.okhttp.OkHttpClientWrapper;
import com.oblerio.yixin.common.okhttp.request.HttpRequestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds one POST to the backend: form fields, or a multipart body once a file is added.
 */
public class RequestBuilder {

    private String url;
    /**
     * A LinkedHashMap keeps the fields in the order they were added, and that is the order they
     * have in the body.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Each entry is {partName, upload name, File}, and build reads it back by index in the same
     * order.
     */
    private final List<Object[]> files = new ArrayList<Object[]>();

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder params(Map<String, String> params) {
        // params replaces every earlier field, while addParams and addParam add to them. headers
        // only ever adds.
        this.params.clear();
        return addParams(params);
    }

    public RequestBuilder addParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public RequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public RequestBuilder headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    /**
     * Adds a file part named partName; fileName is the path whose last segment names the upload.
     */
    public RequestBuilder addFile(String partName, String fileName, File file) {
        // Only the last path segment of fileName is sent as the upload name. For example,
        // "dir/a.jpg" is sent as "a.jpg".
        files.add(new Object[]{partName, new File(fileName).getName(), file});
        return this;
    }

    public HttpRequestTask build() {
        RequestBody body;
        // Adding a single file switches the whole body to multipart.
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Fields with a null value are left out of the body.
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (Object[] file : files) {
                // Every file is sent with the generic binary type application/octet-stream.
                multipart.addFormDataPart((String) file[0], (String) file[1],
                        RequestBody.create(MediaType.parse("application/octet-stream"), (File) file[2]));
            }
            body = multipart.build();
        }
        // The request is always a POST.
        Request request = new Request.Builder().url(url).headers(Headers.of(headers)).post(body).build();
        // A newly built task starts with a retry count of 0.
        return new HttpRequestTask(OkHttpClientWrapper.getInstance().getHttpClient().newCall(request),
                new HttpRequestTask.RequestInfo(url, 0));
    }
}
