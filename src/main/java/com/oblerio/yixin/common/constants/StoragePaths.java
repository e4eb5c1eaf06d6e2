/*
 * Holds the app's file-system locations as static strings, all null until initDirectories(Context)
 * fills them. Every path hangs off the app's external cache directory plus "/acme". Most sit under
 * the further "/yixin" root, while log, download, update and iot sit directly under the "/acme"
 * root. Only path strings are built; no directory is created here.
 */
package com.oblerio.yixin.common.constants;

import android.content.Context;

public class StoragePaths {
    /**
     * Same value getExternalRoot returns; set last in initDirectories.
     */
    public static String externalRootDir;
    public static String rootDir;
    public static String chatImageDir;
    public static String chatVoiceDir;
    public static String chatVideoDir;
    public static String ecgDir;
    public static String headImageDir;
    public static String chatBackgroundDir;
    public static String tempImagePath;
    public static String tempDir;
    public static String medicalRecordDir;
    public static String fileDir;
    public static String favoriteGifDir;
    public static String receivedGifDir;
    public static String crashDir;
    public static String downloadDir;
    public static String webviewDownloadDir;
    public static String feedVideoDir;
    public static String musicDownloadDir;
    public static String videoPlayerCacheDir;
    public static String cancerScreeningDir;
    public static String maskGuiderDir;
    public static String captureDir;
    public static String imageToVideoDir;
    public static String imageToVideoCacheDir;
    public static String logDir;
    public static String externalDownloadDir;
    public static String updateDir;
    public static String iotDir;

    /**
     * Must be called before any field is read. Example: if the external cache directory is /X,
     * rootDir is /X/acme/yixin and chatImageDir is /X/acme/yixin/chat_image/. rootDir itself has
     * no trailing slash, while the derived directories end in one.
     */
    public static void initDirectories(Context context) {
        rootDir = getAppRoot(context);
        chatImageDir = rootDir + "/chat_image/";
        chatVoiceDir = rootDir + "/chat_voice/";
        chatVideoDir = rootDir + "/chat_video/";
        ecgDir = rootDir + "/chat_iot/ecg/";
        headImageDir = rootDir + "/head_image/";
        chatBackgroundDir = rootDir + "/chat_window_background/";
        tempImagePath = rootDir + "/chat_image/temp.jpg";
        tempDir = rootDir + "/temp/";
        medicalRecordDir = rootDir + "/medicalrecord/";
        fileDir = rootDir + "/file/";
        favoriteGifDir = rootDir + "/gif_emotion/favorite/default/";
        receivedGifDir = rootDir + "/gif_emotion/recevied/";
        crashDir = rootDir + "/crash/";
        downloadDir = rootDir + "/download/";
        webviewDownloadDir = rootDir + "/webview_download/";
        feedVideoDir = rootDir + "/feed_video/";
        musicDownloadDir = rootDir + "/music_download/";
        videoPlayerCacheDir = rootDir + "/.video_player_cache/";
        cancerScreeningDir = rootDir + "/chat_iot/cancer_screening/";
        maskGuiderDir = rootDir + "/mask_guider/";
        captureDir = rootDir + "/capture/";
        imageToVideoDir = rootDir + "/image_to_video/";
        // Built from imageToVideoDir, which already ends in a slash, so no separator is added
        // here.
        imageToVideoCacheDir = imageToVideoDir + "cache/";
        // Each call recomputes the external root from the context.
        logDir = getExternalRoot(context) + "/log/";
        externalDownloadDir = getExternalRoot(context) + "/download/";
        updateDir = getExternalRoot(context) + "/update/";
        iotDir = getExternalRoot(context) + "/iot/";
        externalRootDir = getExternalRoot(context);
    }

    /**
     * Appends "/acme" to the absolute path of the context's external cache directory.
     */
    public static String getExternalRoot(Context context) {
        return context.getExternalCacheDir().getAbsolutePath() + "/acme";
    }

    /**
     * Root for the app's chat and media folders: the external root plus "/yixin".
     */
    public static String getAppRoot(Context context) {
        return getExternalRoot(context) + "/yixin";
    }
}
