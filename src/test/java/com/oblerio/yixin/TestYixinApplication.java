package com.oblerio.yixin;

import com.facebook.soloader.SoLoader;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.YixinApplication;

import java.io.IOException;

import backend.StandInBackend;

/**
 * The app as the test host runs it: on the JVM there is no APK folder of native libraries, so
 * Fresco's SoLoader is put in its test mode (libraries come from java.library.path) before the
 * app starts, and the app's server setting points at the stand-in backend on this machine, which
 * starts each test afresh.
 */
public class TestYixinApplication extends YixinApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        // each test's app starts as a new process would: no account cached from the one before
        SessionStore.clearAccountCache();
        try {
            StandInBackend.shared().reset();
            URLConfig.baseUrl = StandInBackend.shared().getBaseUrl();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        URLConfig.testServerUrl = URLConfig.baseUrl;
        super.onCreate();
    }
}
