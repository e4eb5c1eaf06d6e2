/*
 * Runs the update check end to end against the backend: each test publishes a version record,
 * calls AppUpdateChecker.checkUpdate, and waits on an AtomicReference that a callback fills. The
 * callback's values are joined into one string, so one assertEquals covers the flag, version,
 * description and url together. setUp points URLConfig.baseUrl at the backend before each test.
 * The failure test instead points it, and testServerUrl, at a server it has already stopped, so
 * the request cannot connect.
 */
package com.oblerio.yixin.core.update;

import static com.oblerio.yixin.common.network.AbsAsyncTaskTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The update check asks the backend for the version that it offers and reports a newer one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateCheckerTest {

    private StandInBackend backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        // baseUrl is a static field, so it is set again before every test; otherwise the stopped
        // address written by failedCheckReachesOnlyTheListener would carry into later tests.
        URLConfig.baseUrl = backend.getBaseUrl();
        context = RuntimeEnvironment.getApplication();
    }


    /**
     * Only versionCode changes between calls, so each test picks update or no update by offering
     * the installed code plus one, or the same code. The parts "3", "2" and "1" come back as the
     * version "3.2.1" in newerVersionIsFound.
     */
    private void offer(int versionCode) {
        JSONObject version = new JSONObject();
        version.put("versionCode", versionCode);
        version.put("mainVersion", "3");
        version.put("majorVersion", "2");
        version.put("minorVersion", "1");
        version.put("description", "修复问题");
        version.put("updateUrl", backend.getBaseUrl() + "/files/yixin.apk");
        backend.publishVersion(version);
    }

    /**
     * Runs one check with the given listener and returns the callback's flag, version, description
     * and url, separated by single spaces, once await yields the value the callback stored in
     * seen.
     */
    private String check(UpdateListener listener) throws InterruptedException {
        final AtomicReference<String> seen = new AtomicReference<>();
        new AppUpdateChecker(new UpdateCallback() {
            @Override
            public void onUpdateAvailable(boolean hasUpdate, boolean forceUpdate, String version, String description,
                                          String ext01, String url, int versionCode, String ext02) {
                // A null field would print as "null", so the expected "false   " in
                // sameVersionIsNoUpdate means the checker passes three empty strings when there is
                // no update.
                seen.set(hasUpdate + " " + version + " " + description + " " + url);
            }
        }, true, listener).checkUpdate();
        return await(seen);
    }

    @Test
    public void newerVersionIsFound() throws Exception {
        // If the installed code is 10, this offers 11, which is newer.
        offer(AppInfo.getAppVersionCode(context) + 1);

        assertEquals("true 3.2.1 修复问题 " + backend.getBaseUrl() + "/files/yixin.apk", check(null));
        // The checker also records the found update in CoreDataPref, not only through the
        // callback.
        assertEquals(true, CoreDataPref.getInstance(context).hasNewAppVersion());
    }

    @Test
    public void sameVersionIsNoUpdate() throws Exception {
        // An equal code counts as no update.
        offer(AppInfo.getAppVersionCode(context));

        assertEquals("false   ", check(null));
        assertFalse(CoreDataPref.getInstance(context).hasNewAppVersion());
    }

    @Test
    public void failedCheckReachesOnlyTheListener() throws Exception {
        // The server is started only to obtain an address and is then stopped, so the check's
        // request fails to connect.
        StandInBackend gone = StandInBackend.start(0);
        URLConfig.baseUrl = URLConfig.testServerUrl = gone.getBaseUrl();
        gone.stop();
        // checked receives the listener's flag; seen stays null unless the update callback runs.
        final AtomicReference<Boolean> checked = new AtomicReference<>();
        final AtomicReference<String> seen = new AtomicReference<>();
        new AppUpdateChecker(new UpdateCallback() {
            @Override
            public void onUpdateAvailable(boolean hasUpdate, boolean forceUpdate, String version, String description,
                                          String ext01, String url, int versionCode, String ext02) {
                seen.set("called");
            }
        }, true, new UpdateListener() {
            @Override
            public void onUpdateChecked(boolean hasUpdate) {
                checked.set(hasUpdate);
            }
        }).checkUpdate();

        // Once the listener has answered false, seen is still null, which shows a failed check
        // never reaches the update callback.
        assertFalse(await(checked));
        assertNull(seen.get());
    }
}
