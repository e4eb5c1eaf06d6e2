/*
 * Fetches the latest update info through BusinessLogic and reports whether a newer version exists.
 * The result goes to an UpdateListener, to an UpdateCallback with the version details, to a stored
 * flag in CoreDataPref and to a local broadcast. The listener and callback may each be null. On
 * failure only the listener is notified and, unless silent, the error message is shown as a toast.
 */
package com.oblerio.yixin.core.update;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.model.AppUpdateInfo;
import com.oblerio.yixin.core.persistence.CoreDataPref;

/**
 * 检查应用更新，并通过回调和本地广播通知结果
 */
public class AppUpdateChecker {

    private UpdateListener listener;
    /**
     * When true, a failed fetch shows no toast.
     */
    private boolean silent = true;
    /**
     * Stays false in this class, so the version code comparison alone decides, and the server
     * description is passed on.
     */
    private boolean forceUpdate = false;
    private String forceDescription = "";
    private UpdateCallback callback;

    public AppUpdateChecker(UpdateCallback callback, boolean silentCheck, UpdateListener listener) {
        this.listener = listener;
        this.silent = silentCheck;
        this.callback = callback;
    }

	public void checkUpdate() {
        BusinessLogic.fetchAppUpdate(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleUpdateInfo((AppUpdateInfo) result);
            }

            public void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
                // No update is reported when the info is null or the server version code is not
                // above the installed one; e.g. server 120 and installed 120 gives none.
                if (appUpdateInfo == null
                        || (appUpdateInfo.getVersionCode() <= AppInfo.getAppVersionCode(YixinApplication.instance) && !forceUpdate)) {
                    if (listener != null) {
                        listener.onUpdateChecked(false);
                    }
                    if (callback != null) {
                        // On no update, empty strings and version code 0 are passed.
                        callback.onUpdateAvailable(false, false, "", "", "", "", 0, "");
                    }
                    CoreDataPref.getInstance(YixinApplication.instance).setHasNewAppVersion(false);
                    sendUpdateBroadcast(false);

                } else {
                    if (listener != null) {
                        listener.onUpdateChecked(true);
                    }

                    if (callback != null) {
                        // Joins the three version parts with dots, e.g. 3, 2 and 1 give "3.2.1".
                        String Section = appUpdateInfo.getMainVersion()
                                + "." + appUpdateInfo.getMajorVersion()
                                + "." + appUpdateInfo.getMinorVersion();
                        // The forced flag is true only when the server's forceUpdate value is
                        // exactly 1.
                        callback.onUpdateAvailable(true, appUpdateInfo.getForceUpdate() == 1, Section,
                                forceUpdate ? forceDescription : appUpdateInfo.getDescription(), appUpdateInfo.getExt01(), appUpdateInfo.getUpdateUrl(), appUpdateInfo.getVersionCode(), appUpdateInfo.getExt02());
                    }

                    // The stored flag and the broadcast are updated only outside forced mode.
                    if (!forceUpdate) {
                        CoreDataPref.getInstance(YixinApplication.instance).setHasNewAppVersion(true);
                        sendUpdateBroadcast(true);
                    }
                }

            }

            @Override
            public void onFail(int errorCode, String message) {

                if (listener != null) {
                    listener.onUpdateChecked(false);
                }

                // The empty-string prefix makes a null message show as "null" rather than
                // throwing.
                if (!silent) {
                	ToastUtils.showBottom(YixinApplication.instance, "" + message);
                }
            }

        });

    }

    /**
     * Receivers registered for this action with LocalBroadcastManager get the boolean extra
     * "hasUpdate".
     */
    private void sendUpdateBroadcast(boolean hasUpdate) {
        Intent alertIntent = new Intent("com.oblerio.yixin.app_version_check_finished");
        alertIntent.putExtra("hasUpdate", hasUpdate);
        LocalBroadcastManager.getInstance(YixinApplication.instance).sendBroadcast(alertIntent);
    }

}
