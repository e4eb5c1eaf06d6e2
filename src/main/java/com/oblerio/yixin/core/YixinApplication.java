/*
 * Sets up process-wide services when the app starts and keeps a static reference to itself for
 * code that needs a context. onCreate assigns instance before the other initialisers, since most
 * of them receive it. It then computes the account flags, starts step counting and resets stored
 * running-state markers to empty strings.
 */
package com.oblerio.yixin.core;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.core.chat.GroupAvatars;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.SmileyHelper;
import com.oblerio.yixin.core.date.StepCounterHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.persistence.CoreDataPref;

public class YixinApplication extends MultiDexApplication {

    public static YixinApplication instance;

    // 用于标记是否为医生和是否为用户
    public static String doctorFlag, userFlag;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        URLConfig.setAppContext(this);
        StoragePaths.initDirectories(instance);
        CrashHandler.getInstance().init(instance);
        FrescoImageLoader.init(instance);
        SmileyHelper.init();
        BusinessLogic.init(this);
        initAccountFlags();

        AppInfo.init(instance);
        GroupAvatars.setAppContext(instance);

        StepCounterHelper.startStepCounting(instance);

        AppPreferences.getInstance(instance).setRtavActivityRunning("");
        AppPreferences.getInstance(instance).setVideoConferenceRunning("");
        AppPreferences.getInstance(instance).setVideoConferenceRunning("");
        PushManager2.init(instance);
        AppHelper.updateTbsPrivacy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called in attachBaseContext so the secondary dex files are loaded before onCreate runs
        // any class they contain.
        MultiDex.install(this);
    }

    public void applyCacheLimit() {
        // Does nothing unless the stored log-gathering flag is set.
        if (CoreDataPref.getInstance(instance).isGatherLogFlag()) {
            AppHelper.saveLogcat(4194304L); // 4MB
        }
    }

    /**
     * Clears cached account data first so both flags are read fresh, each as the string "1" or
     * "0"; the account id is then reloaded.
     */
    public void initAccountFlags() {
        SessionStore.clearAccountCache();
        doctorFlag = AccountType.isDoctorFromLocal() ? "1" : "0";
        userFlag = AccountType.isUserFromLocal() ? "1" : "0";
        SessionStore.loadAccountId(instance);
    }
}
