/*
 * Receives update results; with no update, strings are empty and versionCode is 0.
 */
package com.oblerio.yixin.core.update;

public interface UpdateCallback {
    void onUpdateAvailable(boolean hasUpdate, boolean forceUpdate, String version, String description, String ext01, String url, int versionCode,String ext02);
}
