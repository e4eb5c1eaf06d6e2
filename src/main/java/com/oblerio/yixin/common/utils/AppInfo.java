/*
 * Static holder that init fills from the PackageManager: package name, version name and code, app
 * label and target SDK, plus three strings derived from the version. If the package lookup throws,
 * the error is logged and the version fields keep whatever they held, but the derived strings are
 * still set from them. getAppVersionCode calls init lazily and treats a null packageName as not
 * yet initialized.
 */
package com.oblerio.yixin.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/**
 * 应用的包名、版本等信息，由 init 在应用启动时读取
 */
public class AppInfo {

    public static String packageName;
    public static String appName;
    public static String versionName;
    public static int versionCode;
    public static String version;
    public static String appVersion;
    public static String appCode;
    public static int targetSdk;

    public static void init(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            ApplicationInfo appInfo = context.getApplicationInfo();
            appName = String.valueOf(appInfo.loadLabel(context.getPackageManager()));
            targetSdk = appInfo.targetSdkVersion;
        } catch (Exception e) {
            Logger.logError("AppInfo", e.toString());
        }
        version = versionName;
        appVersion = versionName;
        // Example: with no successful lookup so far, versionCode is still 0 and this becomes "0".
        appCode = String.valueOf(versionCode);
    }

    public static int getAppVersionCode(Context context) {
        if (packageName == null) {
            init(context);
        }
        return versionCode;
    }
}
