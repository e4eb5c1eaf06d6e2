/*
 * Downloads, verifies, unpacks and loads a named module package of native libraries, driven by a
 * per-module properties config kept beside the zip in moduleDir. load() first makes sure a usable
 * local config exists, fetching it if needed. loadModule() then checks the zip against the config:
 * a good zip is unpacked into libDir when the listed files are missing, and otherwise the zip is
 * downloaded, after an optional confirm dialog posted through the handler. installAndLoad() copies
 * libraries from the configured subfolder of libDir into nativeLibDir, loads them in config order
 * and reports through the DownloadCallback. Most steps reread the config file from disk rather
 * than caching it, so that file is the state the steps share.
 */
package com.oblerio.yixin.common.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.okhttp.DownloadDialogCallback;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.common.utils.DexUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;

import java.io.File;
import java.util.Properties;

public class LibDynamicLoader {

    /**
     * Static, so it is shared by all instances; the constructor may repoint it to the app's
     * external "module" directory, and that choice then holds for every later loader too.
     */
    public static String moduleDir = StoragePaths.downloadDir + "module";
    /**
     * When true, a missing or rejected zip is downloaded only after the user confirms; when false,
     * loadModule downloads at once unless needsUpdate asks for the dialog.
     */
    private boolean showDialog = true;
    /**
     * Despite its name, this holds the remote URL of the zip; installAndLoad and loadModule pass
     * it as the identifier to the caller's callback.
     */
    private String zipFileName;
    private String configPath;
    private Context context;
    private String libName;
    /**
     * Wiped and refilled by every installAndLoad, so it holds only the libraries of the latest
     * install.
     */
    private String nativeLibDir;
    /**
     * Local path of the downloaded zip, handed to the caller's onSuccess.
     */
    private String zipPath;
    /**
     * Optional; when set, it receives each library path in place of System.load.
     */
    private LibraryLoader loadListener;
    private DownloadDialogCallback downloader;

    /**
     * checkFilesExist and copyNativeLibs look here for unpacked files, while unzipping targets
     * moduleDir, so zip entries are resolved against moduleDir.
     */
    private String libDir;

    /**
     * Message 3 carries the caller's DownloadCallback in obj and the needsUpdate result in arg1;
     * routing through this handler shows the dialog on the handler's thread even when loadModule
     * runs from a download callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A finishing activity gets no dialog, and the callback is then never invoked.
            if (((Activity) context).isFinishing()) {
                return;
            }
            if (msg.what == 3) {
                boolean isManualDownload = (msg.arg1 == 1);
                String message = isManualDownload ? "" : "";
                String format = isManualDownload ? "" : "";
                showConfirmDialog(message, format, (DownloadCallback) msg.obj);
            }
        }
    };

    /**
     * The context must not be null, because getFilesDir is called on it unconditionally further
     * down.
     */
    public LibDynamicLoader(Context context, String libName, boolean showDialog) {
        this.context = context;
        this.libName = libName;
        this.showDialog = showDialog;

        // Modules download from the server that the app's setting names.
        this.zipFileName = URLConfig.getBaseUrl() + "/module/" + libName + "" + "/" + libName + ".zip";
        this.configPath = URLConfig.getBaseUrl() + "/module/" + libName + "" + "/" + "config.prop";

        if (context != null) {
            // If the app-specific external "module" directory exists, the older shared download
            // folder is deleted and moduleDir switches to the app-specific one.
            File moduleExternalPath = context.getExternalFilesDir("module");
            if (moduleExternalPath != null && moduleExternalPath.exists()) {
                FileUtils.deleteFile(new File(StoragePaths.downloadDir + "module"));
                moduleDir = moduleExternalPath.getAbsolutePath();
            }
        }

        // This must come after the moduleDir switch so that libDir, and zipPath below, use the
        // final directory.
        this.libDir = moduleDir + "/" + libName;

        FileUtils.createDir(moduleDir);

        // For example, a files dir of /data/data/pkg/files gives /data/data/pkg/myLib.
        this.nativeLibDir = context.getFilesDir().getParent() + "/myLib";

        FileUtils.createDir(nativeLibDir);

        this.zipPath = moduleDir + "/" + getZipFileName();
        // One downloader serves both the zip and the config downloads, so each download sets
        // setShowProgress before it starts.
        downloader = new DownloadDialogCallback(context);
    }

    /**
     * 加载类库。这种加载不是立即加载，是根据条件动态加载，所以结果也在不同的回调中;
     *
     * @param activity 上下文
     * @param callback 加载回调
     */
    public synchronized void load(Activity activity, DownloadCallback callback) {
        // Replaces the stored context so that dialogs and downloads, which cast it to Activity,
        // use the current screen.
        this.context = activity;
        // hasValidConfig also deletes a local config that turns out to be an HTML page, forcing a
        // fresh fetch.
        if (hasValidConfig()) {
            loadModule(callback);
        } else {
            fetchConfig(callback);
        }
    }

    /**
     * Returns an empty result when the property is unset, which copyNativeLibs and checkFilesExist
     * read as "no library folder".
     */
    private String getDownloadDir(Properties prop) {
        String downloadDir = prop.getProperty("downloadDir");

        if (TextUtils.isEmpty(downloadDir)) {
            return "";
        }
        if (DeviceInfo.isVmFlagSet()) {
            downloadDir += "";
        }
        return downloadDir;
    }

    /**
     * 加载本地模块
     *
     * @param callback 加载回调
     */
    public void loadModule(final DownloadCallback callback) {
        Properties prop = readConfig();
        // isZipValid deletes a zip whose hash does not match, so the else branch is reached only
        // with no usable zip on disk.
        if (isZipValid()) {
            String downloadDir = getDownloadDir(prop);
            String order = prop.getProperty("order");
            String resFiles = prop.getProperty("resFiles");
            // If every listed resource and library is already unpacked in libDir, unzipping is
            // skipped and the libraries are reinstalled straight away.
            if (checkFilesExist(libDir, downloadDir, order, resFiles)) {
                installAndLoad(callback);
            } else {
                try {
                    // Clearing libDir first keeps files from an older package from surviving next
                    // to the new ones.
                    recreateDir(libDir);
                    boolean unzipResult = FileUtils.unzip(moduleDir + "/" + getZipFileName(), moduleDir);
                    if (unzipResult) {
                        installAndLoad(callback);
                    } else {
                        callback.onFail(zipFileName, "");
                    }
                } catch (Exception e) {
                    Logger.logError("LibDynamicLoader", "" + e.getMessage());
                    callback.onFail(zipFileName, "" + e.getMessage());
                }
            }
        } else {
            // needsUpdate is true only when readConfig gives null or a zip exists with a
            // mismatched hash; otherwise the dialog depends on showDialog alone.
            boolean isManualDownload = needsUpdate();
            if (showDialog || isManualDownload) {
                Message msg = handler.obtainMessage(3);
                msg.obj = callback;
                msg.arg1 = isManualDownload ? 1 : 0;
                msg.sendToTarget();
            } else {
                downloadModule(callback);
            }
        }
    }

    /**
     * Leaves an empty directory; any exception from FileUtils propagates to the caller's catch.
     */
    private void recreateDir(String dir) throws Exception {
        FileUtils.deleteFile(new File(dir));
        FileUtils.createDir(dir);
    }

    /**
     * The order is: wipe nativeLibDir, copy libraries, load them, report success, then refresh the
     * config. Any exception at any step becomes onFail with its message.
     */
    private void installAndLoad(DownloadCallback callback) {
        try {
            recreateDir(nativeLibDir);
            if (copyNativeLibs()) {
                boolean isSuccess = loadNativeLibraries();
                if (isSuccess) {
                    callback.onSuccess(zipFileName, new File(zipPath));
                    // The config is refetched after a success so that the next load checks the
                    // local zip against the server's current config; its result is ignored.
                    downloadConfig();
                } else {
                    callback.onFail(zipFileName, "");
                }
            } else {
                callback.onFail(zipFileName, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(zipFileName, e.getMessage());
        }
    }

    /**
     * When the config has a size entry, the message is replaced by formatting that size into
     * formattedMessage, so the format is expected to take one string argument.
     */
    private void showConfirmDialog(String message, String formattedMessage, final DownloadCallback callback) {
        Properties prop = readConfig();
        String size = prop.getProperty("size");
        if (!TextUtils.isEmpty(size)) {
            message = String.format(formattedMessage, size);
        }

        // Confirming starts the download and broadcasts its start; cancelling only broadcasts, so
        // the caller's callback gets neither success nor failure on that path.
        CustomAlertDialog.showConfirmDialogCancelable(context, "", message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadModule(callback);
                        sendDownloadStartBroadcast();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendDownloadCanceledBroadcast();
                    }
                },
                false);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app process see it.
     */
    private void sendDownloadStartBroadcast() {
        Intent intent = new Intent("lib_download_start");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendDownloadCanceledBroadcast() {
        Intent intent = new Intent("lib_download_canceled");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 下载动态模块包
     *
     * @param callback 下载回调
     */
    public void downloadModule(final DownloadCallback callback) {
        try {
            // The old unpacked folder is removed before downloading, and any failure to delete it
            // is ignored.
            FileUtils.deleteFile(new File(libDir));
        } catch (Exception e) {

        }

        // The progress UI is shown for the zip only; the config downloads switch it off.
        downloader.setShowProgress(true);
        downloader.download((Activity) context, zipFileName, moduleDir, getZipFileName(), true, new DownloadCallback() {
            @Override
            public void onSuccess(String downloadUrl, File file) {
                // The fresh zip is checked against the config; on a mismatch isZipValid deletes
                // it, the caller fails, and the config is refetched so a retry uses current
                // values.
                if (!isZipValid()) {
                    callback.onFail(downloadUrl, "文件不合法！请重试");
                    downloadConfig();
                    return;
                }

                // The zip is unpacked next to itself, which is moduleDir as requested in the
                // download call above.
                boolean unzipResult = FileUtils.unzip(file.getAbsolutePath(), file.getParent());
                if (unzipResult) {
                    installAndLoad(callback);
                } else {
                    callback.onFail(downloadUrl, "");
                }
            }

            @Override
            public void onFail(String downloadUrl, String failReason) {
                callback.onFail(downloadUrl, failReason);
            }

            @Override
            public void onProgressChanged(String downloadUrl, long progress, long total) {
                callback.onProgressChanged(downloadUrl, progress, total);
            }
        });
    }

    /**
     * 下载配置
     */
    public void downloadConfig() {
        // Fire-and-forget: every callback is empty, and the download just overwrites the local
        // libName_config.prop.
        downloader.setShowProgress(false);
        downloader.download((Activity) context, configPath, moduleDir, getConfigFileName(), true, new DownloadCallback() {

            @Override
            public void onSuccess(String downloadUrl, File file) {
            }

            @Override
            public void onProgressChanged(String downloadUrl, long progress, long total) {
            }

            @Override
            public void onFail(String downloadUrl, String failReason) {
            }
        });
    }

    /**
     * 下载配置文件，配置有效则继续加载模块
     *
     * @param callback 下载回调
     */
    public void fetchConfig(final DownloadCallback callback) {
        downloader.setShowProgress(false);
        // The config is saved as libName_config.prop in moduleDir; download progress and failures
        // are forwarded to the caller.
        downloader.download((Activity) context, configPath, moduleDir, getConfigFileName(), true, new DownloadCallback() {

            @Override
            public void onSuccess(String downloadUrl, File file) {
                // An invalid file is left on disk here; the next hasValidConfig call deletes it.
                boolean invalidConfig = isConfigInvalid();
                if (invalidConfig) {
                    callback.onFail(downloadUrl, "没有相应模块的配置");
                } else {
                    // The config now passes the HTML check, so loadModule goes on to check the
                    // zip.
                    loadModule(callback);
                }
            }

            @Override
            public void onProgressChanged(String downloadUrl, long progress, long total) {
                callback.onProgressChanged(downloadUrl, progress, total);
            }

            @Override
            public void onFail(String downloadUrl, String failReason) {
                callback.onFail(downloadUrl, failReason);
            }
        });
    }

    /**
     * 按config中"order"的顺序加载类库
     *
     * @return true if all libraries loaded, otherwise false
     */
    public boolean loadNativeLibraries() {
        Properties propertiesConfig = readConfig();
        // A comma-separated list of file names inside nativeLibDir, loaded in the listed order.
        String nativeLibs = propertiesConfig.getProperty("order");
        try {
            // Adds nativeLibDir to the class loader's native search path; a failure here is only
            // printed, and loading continues.
            DexUtils.addLibraryPath(context.getClassLoader(), new File(
                    getNativeLibDir()));
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        if (!TextUtils.isEmpty(nativeLibs)) {
            // For example, "liba.so,libb.so" loads nativeLibDir/liba.so and then
            // nativeLibDir/libb.so.
            String[] libNames = nativeLibs.split(",");
            for (String str : libNames) {
                String soPath = nativeLibDir + "/" + str;
                if (loadListener != null) {
                    // Failures inside the listener are not seen here, so this path returns true
                    // unless the listener throws.
                    loadListener.loadLibrary(soPath);
                } else {
                    Logger.logDebug("LibDynamicLoader", "load start = " + soPath);
                    try {
                        System.load(soPath);
                    } catch (UnsatisfiedLinkError e1) {
                        e1.printStackTrace();
                        // The first library that fails to link stops the loop; libraries loaded
                        // before it stay loaded.
                        return false;
                    }
                    Logger.logDebug("LibDynamicLoader", "load success = " + soPath);
                }
            }
        }
        // Also true when the order list is missing or empty, in which case nothing is loaded.
        return true;
    }

    /**
     * 抽取并复制模块包中的类库文件。
     *
     * @return true if successfully extract/copy or do not need to,
     * otherwise false
     */
    private boolean copyNativeLibs() {
        Properties prop = readConfig();

        String downloadDir = getDownloadDir(prop);

        // With no library folder configured there is nothing to copy, which counts as success.
        if (TextUtils.isEmpty(downloadDir)) {
            return true;
        }

        File sourcePath = new File(libDir, downloadDir);
        // 抽取压缩包内的so
        File[] files = sourcePath.listFiles();

        // listFiles gives null for a missing folder, and that case is also treated as nothing to
        // copy.
        if (files != null && files.length > 0) {
            for (File item : files) {
                try {
                    // Each file keeps its name, and the first failed copy aborts with false.
                    FileUtils.copyFile(item, new File(nativeLibDir, item.getName()));
                } catch (Exception e) {
                    Logger.logDebug("LibDynamicLoader", "" + e.getMessage());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 是否有可用的配置文件
     *
     * @return true if valid, otherwise false
     */
    private boolean hasValidConfig() {
        File configFile = new File(moduleDir, getConfigFileName());
        if (configFile.exists()) {
            boolean invalidConfig = isConfigInvalid();
            if (invalidConfig) {
                // Deleting the bad file makes load() fetch the config again.
                FileUtils.deleteFile(configFile);
                return false;
            }
            return true;
        }
        return false;
    }

    private boolean isConfigInvalid() {
        Properties prop = readConfig();
        // A line reading </html> in a properties file parses as a key with no value, so this
        // catches an HTML page saved in place of the config.
        if (prop.containsKey("</html>")) {
            return true;
        }
        return false;
    }

    private String getConfigFileName() {
        // For example, libName "ocr" gives "ocr_config.prop"; the prefix lets several modules
        // share moduleDir.
        return libName + "_config.prop";
    }

    private String getZipFileName() {
        return libName + ".zip";
    }

    private Properties readConfig() {
        File configFile = new File(moduleDir, getConfigFileName());
        // Read fresh on each call, so it reflects a config that was just downloaded.
        return FileUtils.loadProperties(context, configFile.getAbsolutePath());
    }

    /**
     * 压缩包是否合法，不合法则删除
     *
     * @return true if valid, otherwise false
     */
    private boolean isZipValid() {
        Properties prop = readConfig();
        if (prop != null) {
            String sha1_value = prop.getProperty("");
            String sha1_value_vm = prop.getProperty("",
                    "");
            // On devices where DeviceInfo.isVmFlagSet() is true, a non-empty second value replaces
            // the first as the expected value for FileUtils.checkHash.
            if (DeviceInfo.isVmFlagSet() && !TextUtils.isEmpty(sha1_value_vm)) {
                sha1_value = sha1_value_vm;
            }
            File zipFile = new File(moduleDir, getZipFileName());
            if (zipFile.exists()) {
                boolean isSuccess = FileUtils.checkHash(zipFile, sha1_value);
                if (!isSuccess) {
                    // A mismatching zip is removed so that the next attempt downloads it again.
                    FileUtils.deleteFile(zipFile);
                    return false;
                } else {
                    return true;
                }
            }
        }
        // Also false when no zip exists or readConfig gives null.
        return false;
    }

    /**
     * 是否需要更新
     *
     * @return true if needs, otherwise false
     */
    private boolean needsUpdate() {
        Properties prop = readConfig();
        if (prop != null) {
            // Unlike isZipValid, there is no VM override and no deletion here; a null config gives
            // true and a missing zip gives false.
            String sha1_value = prop.getProperty("");
            File zipFile = new File(moduleDir, getZipFileName());
            if (zipFile.exists()) {
                boolean isSuccess = FileUtils.checkHash(zipFile, sha1_value);
                if (!isSuccess) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * @param libDir       类库的目录
     * @param downloadDir  类库下载目录
     * @param order        类库加载顺序列表
     * @param resourceList 资源列表，位于libDir下
     * @return 是否存在
     */
    private boolean checkFilesExist(String libDir, String downloadDir, String order, String resourceList) {
        // Resource names are resolved against libDir; library names are resolved against
        // libDir/downloadDir. For example, resFiles "data,images" checks libDir/data and
        // libDir/images.
        if (!TextUtils.isEmpty(resourceList)) {
            String[] resourceNames = resourceList.split(",");
            // A list whose first entry is empty skips the resource check altogether.
            if (resourceNames != null && resourceNames.length > 0 && !TextUtils.isEmpty(resourceNames[0])) {
                for (String str : resourceNames) {
                    File f = new File(libDir, str);
                    if (!f.exists()) {
                        return false;
                    }
                }
            }
        }

        // The library check runs only when a library folder is configured; empty lists check
        // nothing and yield true.
        if (!TextUtils.isEmpty(downloadDir)) {
            String[] so = null;
            if (order != null) {
                so = order.split(",");
            }
            if (so != null && so.length > 0 && !TextUtils.isEmpty(so[0])) {
                for (String str : so) {
                    File f = new File(libDir + "/" + downloadDir, str);
                    if (!f.exists()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public String getDataDir() {
        // The path is built from libDir and not checked for existence.
        return libDir + "/data";
    }

    public String getImagesDir() {
        return libDir + "/images";
    }

    public String getLibDir() {
        return libDir + "";
    }

    public String getNativeLibDir() {
        return nativeLibDir;
    }

    /**
     * Takes effect only for loadNativeLibraries calls made after it is set.
     */
    public void setLoadListener(LibraryLoader listener) {
        this.loadListener = listener;
    }

    /**
     * Lets the caller load each library path itself, in place of System.load.
     */
    public interface LibraryLoader {
        void loadLibrary(String path);
    }
}
