/*
 * Exercises file upload, file download and token refresh of the app's HTTP layer against the
 * shared StandInBackend. signIn registers and logs in through plain OkHttp calls made by post,
 * then writes the account info and access token into SessionStore, where UploadAuthorizedFile
 * finds the session. Results go into AtomicReferences that await, shared from AbsAsyncTaskTest,
 * fills by pumping the main looper. The refresh cases first expire the token at the backend, then
 * check either the resent upload and the new stored token, or the error code when the refresh is
 * refused. tearDown clears SessionStore's account cache after each test.
 */
package com.oblerio.yixin.common.okhttp;

import static com.oblerio.yixin.common.network.AbsAsyncTaskTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.pref.AccountInfo;
import com.oblerio.yixin.core.request.UploadAuthorizedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * Uploads and downloads through OkHttpClientWrapper, and the refresh of an expired token through
 * /im/getToken.
 */
@RunWith(RobolectricTestRunner.class)
public class OkHttpClientWrapperTest {

    private StandInBackend backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // SessionStore is reached through static calls, so its account cache would outlive a test
        // unless it is cleared here.
        SessionStore.clearAccountCache();
    }

    /** Registers an account at the backend, logs it in and keeps it as the app's session. */
    private String signIn(String password) throws Exception {
        JSONObject data = new JSONObject();
        data.put("accountNumber", "13800000000");
        data.put("password", password);
        // The register reply is ignored. Only the login reply supplies the token and accountId
        // used below.
        post("/im/register", data);
        JSONObject login = post("/im/login", data);
        String token = login.getString("access_token");
        String accountId = login.getString("accountId");
        AccountInfo info = new AccountInfo();
        info.setAccountId(accountId);
        info.setAccountName("13800000000");
        // The stored password is what the token refresh uses, which is why the refused-refresh
        // test overwrites it with a wrong one.
        info.setAccountPwd(password);
        info.setAutoLogin(true);
        SessionStore.saveAccountInfo(context, info);
        // Clearing the cache after saving makes later reads return the info just saved rather than
        // an account cached earlier. Only then is the token stored for it.
        SessionStore.clearAccountCache();
        SessionStore.setAccountPref(context, token);
        return token;
    }

    private JSONObject post(String path, JSONObject data) throws Exception {
        // A new plain OkHttpClient is used for these setup calls, not OkHttpClientWrapper. The
        // JSON is sent as the single form field data, and the data object of the reply is
        // returned.
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(backend.getBaseUrl() + path)
                .post(new okhttp3.FormBody.Builder().add("data", data.toJSONString()).build()).build()).execute();
        // A reply without a data object yields null here, and signIn would then fail at its first
        // getString.
        return JSONObject.parseObject(response.body().string()).getJSONObject("data");
    }

    private File tempFile(byte[] bytes) throws Exception {
        File file = File.createTempFile("upload", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private AtomicReference<org.json.JSONObject> upload(File file) {
        final AtomicReference<org.json.JSONObject> result = new AtomicReference<>();
        new UploadAuthorizedFile(context, file.getPath(), new ResultCallback<org.json.JSONObject>() {
            @Override
            public void onResult(int code, String msg, org.json.JSONObject data) {
                // A nonzero code stores an empty JSONObject rather than nothing, so await still
                // ends and the following getString or has check fails instead of waiting for the
                // timeout.
                result.set(code == 0 ? data : new org.json.JSONObject());
            }
        }).execute();
        return result;
    }

    @Test
    public void fileUploadsAndIsStoredByTheBackend() throws Exception {
        signIn("secret1");
        byte[] bytes = "picture bytes".getBytes("UTF-8");

        org.json.JSONObject data = await(upload(tempFile(bytes)));

        // The url returned by the upload is the key under which the backend stored the file, so
        // equal bytes show the file arrived intact.
        assertArrayEquals(bytes, backend.storedFile(data.getString("url")).bytes);
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
        String oldToken = signIn("secret2");
        // With the token expired at the backend, the upload's first attempt is rejected, which
        // must lead to a call to /im/getToken and a resend with the new token.
        backend.expireToken(oldToken);

        org.json.JSONObject data = await(upload(tempFile(new byte[]{1, 2, 3})));

        assertTrue(data.has("url"));
        String newToken = SessionStore.getAccountPref(context);
        assertNotEquals(oldToken, newToken);
        List<String> paths = new ArrayList<>();
        for (StandInBackend.Request request : backend.received()) {
            paths.add(request.path);
        }
        // The refresh is the second-to-last request the backend recorded, so the last one is the
        // resent upload.
        assertEquals("/im/getToken", paths.get(paths.size() - 2));
    }

    @Test
    public void refusedRefreshReportsTheTokenError() throws Exception {
        String oldToken = signIn("secret3");
        backend.expireToken(oldToken);
        // Only the account id is kept and the password is replaced, so the refresh attempt is
        // refused at the backend and the upload reports RETRY_REFRESH_TOKEN_ERROR.
        AccountInfo info = new AccountInfo();
        info.setAccountId(SessionStore.getAccountId(context));
        info.setAccountPwd("wrong");
        info.setAutoLogin(true);
        SessionStore.saveAccountInfo(context, info);
        final AtomicReference<Integer> code = new AtomicReference<>();

        new UploadAuthorizedFile(context, tempFile(new byte[]{4}).getPath(), new ResultCallback<org.json.JSONObject>() {
            @Override
            public void onResult(int resultCode, String msg, org.json.JSONObject data) {
                code.set(resultCode);
            }
        }).execute();

        assertEquals(CustomHttpErrorCode.RETRY_REFRESH_TOKEN_ERROR.getCode(), (int) await(code));
    }

    @Test
    public void fileDownloadsWithProgress() throws Exception {
        // The byte cast keeps i modulo 256; for example, index 300 holds 44. A shifted or
        // truncated copy would therefore not compare equal.
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        // storeFile returns the URL under which the backend serves these bytes.
        String url = backend.storeFile("report.pdf", bytes);
        File dir = Files.createTempDirectory("download").toFile();
        final List<Long> progress = new ArrayList<>();
        final AtomicReference<File> done = new AtomicReference<>();

        OkHttpClientWrapper.getInstance().downloadFile(url, dir.getPath(), "report.pdf", true, new DownloadCallback() {
            @Override
            public void onProgressChanged(String url, long total, long current) {
                // Every progress report must give the full length, 5000, as the total.
                assertEquals(5000, total);
                progress.add(current);
            }

            @Override
            public void onSuccess(String url, File file) {
                done.set(file);
            }

            @Override
            public void onFail(String url, String errorMessage) {
            }
        });

        File file = await(done);
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // The last report must reach 5000, and each report must be larger than the one before it,
        // so no chunk is counted twice or out of order.
        assertEquals(Long.valueOf(5000), progress.get(progress.size() - 1));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
    }

    @Test
    public void aMissingFileIsReportedAndNotSaved() throws Exception {
        File dir = Files.createTempDirectory("download").toFile();
        final AtomicReference<String> outcome = new AtomicReference<>();

        // The path names no stored file, so the backend answers 404. The failure message carries
        // that status after the colon, and no z.pdf may be left in the directory.
        OkHttpClientWrapper.getInstance().downloadFile(backend.getBaseUrl() + "/files/none/z.pdf", dir.getPath(), "z.pdf", false,
                new DownloadCallback() {
                    @Override
                    public void onProgressChanged(String url, long total, long current) {
                    }

                    @Override
                    public void onSuccess(String url, File file) {
                        outcome.set("saved");
                    }

                    @Override
                    public void onFail(String url, String errorMessage) {
                        outcome.set(errorMessage);
                    }
                });

        assertEquals("下载失败:404", await(outcome));
        assertTrue(!new File(dir, "z.pdf").exists());
    }

    @Test
    public void failedDownloadReportsFailure() throws Exception {
        File dir = Files.createTempDirectory("download").toFile();
        final AtomicReference<String> failure = new AtomicReference<>();
        // The file exists on the live backend, but its URL is moved to a server that was started
        // and stopped at once. The download therefore fails at the connection, with no HTTP
        // status, and the message has no status suffix.
        String url = backend.storeFile("y", new byte[]{1});
        StandInBackend gone = StandInBackend.start(0);
        url = url.replace(backend.getBaseUrl(), gone.getBaseUrl());
        gone.stop();

        OkHttpClientWrapper.getInstance().downloadFile(url, dir.getPath(), "y", true,
                new DownloadCallback() {
                    @Override
                    public void onProgressChanged(String url, long total, long current) {
                    }

                    @Override
                    public void onSuccess(String url, File file) {
                    }

                    @Override
                    public void onFail(String url, String errorMessage) {
                        failure.set(errorMessage);
                    }
                });

        assertEquals("下载失败", await(failure));
    }
}
