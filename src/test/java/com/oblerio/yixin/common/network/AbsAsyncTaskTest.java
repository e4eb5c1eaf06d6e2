/*
 * Sends requests of the app's network layer to the shared StandInBackend and records what reaches
 * their callbacks. recorder turns onResult into an Outcome held in an AtomicReference, and keeping
 * does the same for the business-layer callback. await pumps the main looper until that reference
 * is set, and other test classes reuse keeping and await. setUp points URLConfig.baseUrl at the
 * backend before each test. The cases cover parsed data, a backend error, an unreachable server,
 * and how the default onResult dispatches.
 */
package com.oblerio.yixin.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.okhttp.CustomHttpErrorCode;
import com.oblerio.yixin.core.request.QueryAndroidVersionRequest;
import com.oblerio.yixin.core.request.UploadAuthorizedFileList;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * A request goes out through AbsAsyncTask to the stand-in backend and its parsed result, or the
 * backend's error, or a network failure, reaches the callback on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsAsyncTaskTest {

    private StandInBackend backend;
    private Context context;

    /** What a callback received: code, message, data. */
    static class Outcome {
        int code;
        String msg;
        Object data;
    }

    /**
     * Returned raw so one recorder can serve requests whose callbacks are typed for different
     * data, such as the JSON object of the version query.
     */
    @SuppressWarnings("rawtypes")
    static ResultCallback recorder(final AtomicReference<Outcome> into) {
        return new ResultCallback<Object>() {
            @Override
            public void onResult(int code, String msg, Object data) {
                Outcome outcome = new Outcome();
                outcome.code = code;
                outcome.msg = msg;
                outcome.data = data;
                into.set(outcome);
            }
        };
    }

    /** A callback of the app's business calls that keeps what came: the result, or the failure's message. */
    public static com.oblerio.yixin.common.callback.ResultCallback<Object> keeping(final AtomicReference<Object> into) {
        return new com.oblerio.yixin.common.callback.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                into.set(result);
            }

            @Override
            public void onFail(int code, String msg) {
                into.set(msg);
            }
        };
    }

    /** Lets the main looper run until the callback came, as the app's main thread would. */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Up to 500 rounds, each idling the main looper to run posted callbacks and then sleeping
        // 10 ms so worker threads can progress. If nothing arrives, it returns null, and the
        // caller's next assert or dereference fails.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        // Resetting baseUrl here matters because the network-failure test reassigns it to a dead
        // address.
        URLConfig.baseUrl = backend.getBaseUrl();
        context = RuntimeEnvironment.getApplication();
    }


    @Test
    public void parsedDataReachesTheCallback() throws Exception {
        JSONObject version = new JSONObject();
        version.put("versionCode", 42);
        version.put("updateUrl", backend.getBaseUrl() + "/files/app.apk");
        backend.publishVersion(version);
        AtomicReference<Outcome> outcome = new AtomicReference<>();

        new QueryAndroidVersionRequest(context, recorder(outcome)).execute();

        Outcome result = await(outcome);
        assertEquals(0, result.code);
        assertEquals(42, ((org.json.JSONObject) result.data).getInt("versionCode"));
        assertEquals("/im/unauthorize/system/queryAndroidVersion", backend.received().get(0).path);
    }

    @Test
    public void backendErrorCodeAndMessageReachTheCallback() throws Exception {
        AtomicReference<Outcome> outcome = new AtomicReference<>();

        // An empty file list is sent, and the test expects the backend's code 1 and message "没有文件"
        // to reach the callback unchanged.
        new UploadAuthorizedFileList(context, new ArrayList<String>(), recorder(outcome)).execute();

        Outcome result = await(outcome);
        assertEquals(1, result.code);
        assertEquals("没有文件", result.msg);
    }

    @Test
    public void networkFailureReachesTheCallbackAsError() throws Exception {
        // The server is started and stopped at once, leaving an address with nothing listening.
        // Both baseUrl and testServerUrl point there, so the request can only fail at the
        // connection.
        StandInBackend gone = StandInBackend.start(0);
        URLConfig.baseUrl = URLConfig.testServerUrl = gone.getBaseUrl();
        gone.stop();
        AtomicReference<Outcome> outcome = new AtomicReference<>();

        new QueryAndroidVersionRequest(context, recorder(outcome)).execute();

        Outcome result = await(outcome);
        assertEquals(CustomHttpErrorCode.COMMON_HTTP_IO_ERROR.getCode(), result.code);
        assertEquals(CustomHttpErrorCode.COMMON_HTTP_IO_ERROR.getDesc(), result.msg);
        assertNull(result.data);
    }

    @Test
    public void defaultOnResultSplitsSuccessAndFailure() {
        final StringBuilder calls = new StringBuilder();
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                calls.append("success:").append(result).append(';');
            }

            @Override
            public void onFail(int code, String msg) {
                calls.append("fail:").append(code).append(msg).append(';');
            }
        };
        // Code 0 goes to onSuccess with the data. Code 3 goes to onFail with code and message, and
        // its data "ignored" is dropped, which gives "success:ok;fail:3bad;".
        callback.onResult(0, "", "ok");
        callback.onResult(3, "bad", "ignored");
        assertEquals("success:ok;fail:3bad;", calls.toString());
    }
}
