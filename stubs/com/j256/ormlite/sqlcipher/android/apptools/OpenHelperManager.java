/* Stand-in for ORMLite's SQLCipher helper manager: hands on to ORMLite's Android one. */
package com.j256.ormlite.sqlcipher.android.apptools;

import android.content.Context;

/**
 * Helpers and their usage count are shared with anything that calls ORMLite's Android manager
 * directly, unlike ORMLite's SQLCipher manager, which keeps its own.
 */
public class OpenHelperManager {

    public static <T extends OrmLiteSqliteOpenHelper> T getHelper(Context context, Class<T> helperClass) {
        return com.j256.ormlite.android.apptools.OpenHelperManager.getHelper(context, helperClass);
    }

    public static void setHelper(OrmLiteSqliteOpenHelper helper) {
        com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(helper);
    }

    public static void releaseHelper() {
        com.j256.ormlite.android.apptools.OpenHelperManager.releaseHelper();
    }
}
