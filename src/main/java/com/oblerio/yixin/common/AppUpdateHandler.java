/*
 * Runs the in-app upgrade flow on the main thread. onUpdateAvailable shows a prompt, and its
 * confirm button asks for storage permission and then starts downloadApk. downloadApk streams the
 * package on a background thread into a "-temp" file and reports back only by posting message
 * codes to this Handler, which handleMessage dispatches: 2 updates progress, 3 reports failure, 4
 * reports a verified file and 5 cancels. A success records apkName and apkVersion, then goes
 * through checkInstallPermission to installApk. retryInstall reuses those two fields, so it
 * depends on an earlier success result.
 */
package com.oblerio.yixin.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.FileUriUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Md5;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.update.UpdateCallback;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * APP升级处理：提示升级、下载安装包并校验MD5后安装
 */
public class AppUpdateHandler extends Handler implements UpdateCallback {

    /**
     * Holds the download URL of the last successful download, not a file name; getApkFile turns it
     * and apkVersion back into the local path.
     */
    private String apkName;
    private int apkVersion;

    /**
     * When false, a "no update" result shows an "already the latest version" toast; when true
     * nothing is shown.
     */
    private boolean showNoUpdateToast = true;
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Checked by the download thread after each chunk is written; once true, the loop deletes the
     * partial file, posts code 5 and stops.
     */
    private boolean cancelled = false;
    /**
     * Kept after the first build, so a later update callback re-shows this dialog, and its buttons
     * still use the URL, version and checksum from the first callback.
     */
    private UpdateInfoDialog updateDialog; // 弹出提示升级的dialog

    public AppUpdateHandler(Activity activity, boolean showNoUpdateToast) {
        this.activity = activity;
        this.showNoUpdateToast = showNoUpdateToast; // 为true时，没有更新不提示
    }

    @Override
    public void handleMessage(Message msg) {
        // Results from the download thread can arrive after the screen has closed; dropping them
        // keeps dialogs and toasts off a finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            // arg1 is the percentage the download thread computed, on the 0 to 100 scale of the
            // progress dialog.
            case 2:
                updateProgress(msg.arg1);
                break;
            case 3:
                // 下载失败
                onDownloadResult(false, "", 0, (String) msg.obj);
                break;
            // For code 4, obj carries the download URL and arg1 carries the version; they become
            // apkName and apkVersion.
            case 4:
                // 下载成功
                onDownloadResult(true, (String) msg.obj, msg.arg1, "下载成功");
                break;
            case 5:
                // 取消下载
                cancelDownload();
                break;
        }
    }

    public void updateProgress(int progress) {
        // Progress that arrives before the dialog is shown or after it is dismissed is ignored.
        if (isProgressShowing()) {
            progressDialog.setProgress(progress);
        }
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void onDownloadResult(boolean isSuccess, String url, int newVersion, CharSequence reason) {
        if (isProgressShowing() && !activity.isFinishing()) {
            // Dismissing while the window is being torn down can throw, so the error is only
            // printed and the result is still handled.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isSuccess) {
            // The URL and version are stored so retryInstall can repeat the install after the user
            // returns from the settings screen.
            apkName = url;
            apkVersion = newVersion;
            // 检查安装权限
            checkInstallPermission(url, newVersion);
        } else {
            if (reason != null) {
                ToastUtils.showBottom(activity, "" + reason.toString());
            }
            // Failure ends the flow the same way a user cancel does, so listeners only need to
            // handle one broadcast.
            sendCancelBroadcast();
        }
    }

    private void sendCancelBroadcast() {
        Intent intent2BroadCast = new Intent("com.oblerio.yixin.app_update_canceled");
        // Sent through LocalBroadcastManager, so only receivers registered inside this app's
        // process get it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent2BroadCast);
    }

    /**
     * Maps a URL and version to a fixed path: the name is md5Hex of the name FileUtils.getFileName
     * returns plus "_" and the version, followed by "." and the URL's extension. With version 12,
     * the name part N becomes md5Hex(N + "_12"). The same URL and version always give the same
     * file, which lets downloadApk reuse a verified copy.
     */
    public File getApkFile(String url, int versionCode) {
        String fileName = FileUtils.getFileName(url);
        String suffix = FileUtils.getExtension(url);
        File dir = new File(StoragePaths.updateDir);
        // Creates the update directory on demand so the download thread can open its temp file
        // there.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        fileName = Md5.md5Hex(fileName + "_" + versionCode);
        return new File(StoragePaths.updateDir, fileName + "." + suffix);
    }

    /**
     * 正式进行安装操作
     */
    public void installApk(String url, int version) {
        File apkFile = getApkFile(url, version);
        // A missing file here means the download or the rename from the temp file did not produce
        // the final package.
        if (apkFile.exists()) {
            // The local table, the new-version flag and the clinic tip time are reset before the
            // installer starts, because the install replaces the running app.
            BusinessLogic.clearLocalTable();
            CoreDataPref.getInstance(YixinApplication.instance).setHasNewAppVersion(false);
            NoEncryptCorePref.getInstance(YixinApplication.instance).clearClinicTipDisplayTime(); // 升级成功清除门诊相关提示
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because the installer is started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FileUriUtils.setIntentDataAndType(activity, intent, "application/vnd.android.package-archive", apkFile, true);
            YixinApplication.instance.startActivity(intent);
        } else {
            // 下载失败，文件没拿到
            ToastUtils.showBottom(activity, "下载文件保存失败，请尝试使用其他浏览器下载");
        }
    }

    public void cancelDownload() {
        sendCancelBroadcast();
    }

    @Override
    public void onUpdateAvailable(final boolean update, boolean isNecessary, String versionName, String size,
                                  String desc, final String downloadUrl, final int newVersion, final String md5) {
        if (!ActivityUtils.isActivityExist(activity)) {
            return;
        }
        // Both flags false means there is nothing to install, so the check ends here.
        if (!update && !isNecessary) {
            // 没有更新时，仅在需要提示的情况下显示
            if (!showNoUpdateToast) {
                ToastUtils.showBottom(activity, "已经是最新版本");
            }
            return;
        }
        if (updateDialog != null) {
            if (!updateDialog.isShowing()) {
                updateDialog.show();
            }
            return;
        }
        // The first listener is the confirm action and the second is the cancel action.
        updateDialog = new UpdateInfoDialog(activity, versionName, desc, size, isNecessary, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                // The package is written under external storage, so the download starts only after
                // both storage permissions are granted.
                PermissionsUtil.requestPermission(activity, "存储权限使用说明", "青禾健康想使用手机的存储权限，用于APP升级功能",
                        new PermissionCallback() {
                            @Override
                            public void permissionGranted(String[] requestPermissions) {
                                downloadApk(downloadUrl, newVersion, md5);
                            }

                            @Override
                            public void permissionDenied(String[] deniedPermissions) {
                                ToastUtils.showBottom(activity, "请允许存储权限");
                            }
                        }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE"});
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                // The cancel time is saved, then code 5 is posted so the cancel broadcast goes
                // through handleMessage like the other results.
                NoEncryptCorePref.getInstance(activity).setAppUpdateLatestCancelTime(System.currentTimeMillis());
                sendEmptyMessage(5);
            }
        });
        updateDialog.show();
    }

    /**
     * Not cancelable by the user, and its maximum of 100 matches the percentages sent with code 2.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("下载中...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Returns true only if the file exists, an expected checksum is given, and md5Hex of the
     * string form of FileUtils.getFileDigest(file) equals that checksum, ignoring case. An empty
     * checksum or any exception gives false, so such a download is reported as invalid.
     */
    private boolean isFileValid(File file, String md5) {
        if (file.exists() && !TextUtils.isEmpty(md5)) {
            try {
                String md5File = Md5.md5Hex(String.valueOf(FileUtils.getFileDigest(file)));
                if (md5File.equalsIgnoreCase(md5)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void downloadApk(final String downloadUrl, final int newVersion, final String md5) {
        final File apkFile = getApkFile(downloadUrl, newVersion);
        // A cached file for the same URL and version that passes the check skips the network, and
        // code 4 is posted directly.
        if (isFileValid(apkFile, md5)) {
            sendMessage(obtainMessage(4, newVersion, 0, downloadUrl));
            return;
        }
        showProgressDialog();
        // Bytes go to a "-temp" sibling, so the final path only appears after the checksum passes;
        // a leftover temp file from an earlier run is deleted first.
        final File downloadingFile = new File(apkFile.getAbsolutePath() + "-temp");
        if (downloadingFile.exists()) {
            FileUtils.deleteFile(downloadingFile);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If external storage is not mounted, nothing is fetched and code 3 is posted
                    // with a storage message.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        URL url = new URL(downloadUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(10000 /* milliseconds */);
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Charset", "GBK,utf-8;q=0.7,*;q=0.3");
                        // Identity encoding keeps Content-Length equal to the bytes actually read,
                        // which the percentage depends on.
                        conn.setRequestProperty("Accept-Encoding", "identity");
                        // Progress is count / fileSize * 100; for example, 512000 of 1024000 bytes
                        // gives 50.
                        int fileSize = conn.getContentLength();
                        InputStream is = conn.getInputStream();
                        FileOutputStream stream = new FileOutputStream(downloadingFile);
                        byte[] buf = new byte[1024];
                        int ch;
                        int count = 0;
                        do {
                            ch = is.read(buf);
                            count += ch;
                            AppUpdateHandler.this.sendMessage(AppUpdateHandler.this.obtainMessage(2,
                                    (int) ((float) count / fileSize * 100), 0));
                            // read returns -1 at end of stream, so ch <= 0 ends the download: a
                            // valid temp file is renamed and code 4 is posted, otherwise the temp
                            // file is deleted and code 3 is posted.
                            if (ch <= 0) {
                                if (isFileValid(downloadingFile, md5)) {
                                    // 下载成功后，将临时文件重命名为正式文件，再通知安装
                                    downloadingFile.renameTo(apkFile);
                                    sendMessage(AppUpdateHandler.this.obtainMessage(4,
                                            newVersion, 0, downloadUrl));
                                } else {
                                    FileUtils.deleteFile(downloadingFile);
                                    AppUpdateHandler.this.sendMessage(AppUpdateHandler.this.obtainMessage(3,
                                            "文件不合法，请尝试从正规途径下载"));
                                }
                                break;
                            }
                            stream.write(buf, 0, ch);
                            if (cancelled) {
                                AppUpdateHandler.this.sendEmptyMessage(5);
                                FileUtils.deleteFile(downloadingFile);
                            }
                        } while (!cancelled);
                        // The streams are closed only when the loop exits normally.
                        stream.close();
                        is.close();
                    } else {
                        AppUpdateHandler.this.sendMessage(AppUpdateHandler.this.obtainMessage(3,
                                "存储卡不可用，无法下载"));
                    }
                } catch (Exception e) {
                    // Any network, timeout or I/O exception becomes code 3 with the exception
                    // message appended, and the partial temp file is removed.
                    AppUpdateHandler.this.sendMessage(AppUpdateHandler.this.obtainMessage(3,
                            "下载异常，请切换网络后重试，" + e.getMessage()));
                    FileUtils.deleteFile(downloadingFile);
                }
            }
        }).start();
    }

    /**
     * 检查安装权限，Android8.0起安装未知来源应用需要用户允许
     */
    public void checkInstallPermission(String url, int newVersion) {
        // From API 26 the app needs its own "install unknown apps" permission. Without it, the
        // dialog only opens the settings screen, and retryInstall is there to resume afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 未允许安装未知来源应用时，提示去设置中开启
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                CustomAlertDialog.showDialogWithCancelable(activity, "权限申请", "需要打开允许来自此来源，请去设置中开启此权限",
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUnknownSourcesSettings();
                    }
                }, false);
            } else {
                installApk(url, newVersion);
            }
        } else {
            installApk(url, newVersion);
        }
    }

    /**
     * Android8.0跳转到允许安装界面
     */
    private void openUnknownSourcesSettings() {
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
        // Request code 404 identifies this settings round trip in the activity's result callback.
        activity.startActivityForResult(intent, 404);
    }

    /**
     * The arguments are ignored; the stored URL and version decide the file, and installApk shows
     * a toast if the file is missing.
     */
    public void retryInstall(int requestCode, int resultCode, Intent data) {
        // 重试安装
        installApk(apkName, apkVersion);
    }
}
