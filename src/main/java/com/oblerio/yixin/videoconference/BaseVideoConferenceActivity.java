/*
 * Base activity for video consultation screens: it handles shared setup, whiteboard events, board
 * tools, uploads and permissions, and subclasses build on it. onCreate prepares a cancelable
 * loading dialog and registers a local broadcast receiver, and onDestroy removes that receiver.
 * One static conference manager is shared by every instance once initVideoConference runs while a
 * network is connected. Subclasses supply the tip view, board controller and board container
 * through overridable getters, and they react through no-op hooks that the library loader, the
 * receiver and the whiteboard callback call. Picked media or files come back through
 * onActivityResult and go to the business layer for upload.
 */
package com.oblerio.yixin.videoconference;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.imsdk.manager.IMSystemUtil;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.teduboard.TEduBoardController;
import com.oblerio.yixin.common.PhotoPickerDialog;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.okhttp.callback.DownloadCallback;
import com.oblerio.yixin.common.task.LibDynamicLoader;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.ClassRoomInfo;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.videoconference.core.VideoConferenceManager;
import com.oblerio.yixin.videoconference.remoteconsultation.UploadPicPopup;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频会诊基类
 */
public class BaseVideoConferenceActivity extends SlideAnimActivity implements VideoConferenceManager.TICScreenListener {
    // Tencent Cloud SDKAppID placeholder
    private static final int SDK_APP_ID = 0;
    protected String boardFileName = null;
    private BroadcastReceiver localReceiver;
    /**
     * The missing permissions chosen by requestCameraAndAudioPermission; the dialog's click
     * listener reads this array later, when it asks the system for them.
     */
    private String[] requestPermissions = null;
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult; both places must use the same value.
     */
    private int permissionRequestCode = 1001;
    private LoadingDialog loadingHelper;
    /**
     * Becomes true once the whiteboard reports that its history sync is complete;
     * onTEBAddTranscodeFile checks it before showing a tip.
     */
    private boolean boardHistorySynced = false;
    protected String roomId;
    /**
     * Room id in numeric form; it is turned into a string for the upload popup and for every
     * resolveImagePaths call.
     */
    protected int classRoomIdInt;
    /**
     * Static and shared by every instance; it is handed to the library loader in downloadLibrary.
     */
    private static String classRoomId = "";
    protected String courseId;
    protected String roomNum;
    /**
     * Static, so the single manager outlives any one activity and is reachable through
     * getVideoConferenceManager.
     */
    protected static VideoConferenceManager videoConferenceManager;
    protected UploadPicPopup remoteConsultationPopup;
    /**
     * Kept as a field so the clipboard listener copies the text built by the latest
     * shareClassroomInfo call.
     */
    String shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading dialog is created here so both upload paths in onActivityResult can show and
        // dismiss it; setting it cancelable lets the user close it while an upload is still
        // running.
        loadingHelper = LoadingDialog.create(mActivity);
        loadingHelper.setCancelable(true);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerLocalReceiver();
    }

    protected void initVideoConference() {
        // The manager is created and initialised only once, and only while a network is connected;
        // with no network it stays null, and methods such as destroyClassroom that use it would
        // then fail.
        if (NetworkUtils.isAnyNetworkConnected(this) && videoConferenceManager == null) {
            videoConferenceManager = VideoConferenceManager.getInstance();
            videoConferenceManager.init(this, SDK_APP_ID);
        }
    }

    protected void showRemoteConsultationPopup(View anchorView, TEduBoardController mBoardController) {
        if (remoteConsultationPopup == null) {
            // The popup is built once and keeps the classRoomIdInt value it had at that moment;
            // later calls reuse the same popup and only refresh its attachments.
            remoteConsultationPopup = new UploadPicPopup(mActivity, mBoardController, String.valueOf(classRoomIdInt));
        }
        // The negative vertical offset, the popup height plus 34dp, places the popup above the
        // anchor instead of below it.
        remoteConsultationPopup.showAsDropDown(anchorView, 0, -(remoteConsultationPopup.getHeight() + DensityUtils.dp2px(mActivity, 34.0F)));
        remoteConsultationPopup.refreshAttachments();
    }

    public List<ClassRoomInfo.Attachment> getAttachments() {
        return null;
    }

    public static VideoConferenceManager getVideoConferenceManager() {
        return videoConferenceManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (localReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        }
    }

    protected void downloadLibrary() {
        // The loader fetches native libraries at run time; the listener below decides how each
        // downloaded file is loaded.
        LibDynamicLoader loader = new LibDynamicLoader(mActivity, classRoomId, true);
        loader.setLoadListener(new LibDynamicLoader.LibraryLoader() {
            @Override
            public void loadLibrary(String filePath) {
                // Only files whose path contains "ImSDK" are loaded through the IM loader; other
                // library files are left for the native library directory set on success.
                if (filePath.contains("ImSDK")) {
                    IMSystemUtil.ExperimentalAPI.loadLibrary(filePath);
                }
            }
        });
        loader.load(mActivity, new DownloadCallback() {
            @Override
            public void onSuccess(String url, File file) {
                // Points the live SDK at the loader's native library directory before the subclass
                // hook runs, so code in onLibraryLoaded can use those libraries.
                TXLiveBase.setLibraryPath(loader.getNativeLibDir());
                onLibraryLoaded();
            }

            @Override
            public void onFail(String url, String msg) {
                // The failure message from the download is shown to the user before the subclass
                // handles the failure.
                ToastUtils.showBottom(mActivity, msg);
                onLibraryLoadFailed();
            }

            @Override
            public void onProgressChanged(String url, long total, long currentLength) {
            }
        });
    }

    /**
     * 获取房间信息
     */
    protected void getClassRoomInfo(ResultCallback<JSONObject> resultCallback) {
        BusinessLogic.fetchIcConfig(resultCallback);
    }

    /**
     * 销毁房间
     */
    protected void destroyClassroom(String roomNum, ResultCallback<JSONObject> resultCallback) {
        // Integer.parseInt throws NumberFormatException when roomNum is not a whole number, and it
        // runs before any request is made. The SDK's destroy result is only logged and never
        // reaches resultCallback.
        videoConferenceManager.destroyRoom(Integer.parseInt(roomNum), new VideoConferenceManager.ClassroomOperationCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.logDebug("VideoConferenceMainActivity", "destroyClassroom,onsucces=" + data.toString());
            }

            @Override
            public void onError(String module, final int errCode, final String errMsg) {
                Logger.logDebug("VideoConferenceMainActivity", "destroyClassroom,onError, code=" + errCode + " ,errMsg = " + errMsg);
            }
        });
        // The server-side delete starts right away without waiting for the SDK destroy, and its
        // result is the only one passed to resultCallback.
        BusinessLogic.deleteVideoMeeting(roomNum,"",resultCallback);
    }

    protected void shareClassroomInfo(String roomNum, String roomName, String password) {
        // Both share links carry the room number; the text built below embeds them together with
        // the room number and, when one is set, the password.
        final String mtUrl = "https://mt.consult.example/dist/index.html?roomNum=" + roomNum + "#/page/index";
        final String webUrl = "https://m.consult.example/authorize/dist/view/huiyi.html?id=" + roomNum + "#/";
        // Doctors share with their hospital and doctor name, and other accounts share with the
        // patient's user name; each branch has one format with a password and one without.
        if (AccountType.isDoctor()) {
            String hospitalName = BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId(mActivity)).getHospitalNameForDoc();
            String doctorName = BusinessLogic.getDocDetailInfoFromLocal(SessionStore.getAccountId(mActivity)).getName();
            if (!TextUtils.isEmpty(password)) {
                shareContent = String.format("" + "",
                        hospitalName, doctorName, mtUrl, webUrl, roomNum, password);
            } else {
                shareContent = String.format("" + "", hospitalName, doctorName, mtUrl, webUrl, roomNum);
            }
        } else {
            String patientName = BusinessLogic.getUserDetailInfoFromLocal(SessionStore.getAccountId(mActivity)).getBasicInfo().getUserName();
            if (!TextUtils.isEmpty(password)) {
                shareContent = String.format("" + "",
                        patientName, mtUrl, webUrl, roomNum, password);
            } else {
                shareContent = String.format("" + "", patientName, mtUrl, webUrl, roomNum);
            }
        }
        CustomAlertDialog.showStringConfirmDialog(mActivity, "", shareContent, "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies whichever shareContent was built last, then closes every open
                        // custom dialog.
                        cm.setText(shareContent);
                        ToastUtils.showBottom(mActivity, "");
                        CustomAlertDialog.dismissAll();
                    }
                }, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.dismissAll();
                    }
                });
    }

    private void registerLocalReceiver() {
        // The receiver is created lazily, so a repeat call reuses the same object and does not
        // leak a second one.
        if (localReceiver == null) {
            localReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the library download cancel action is acted on; it is forwarded to the
                    // subclass hook onDownloadCanceled.
                    if (intent.getAction().equals("lib_download_canceled")) {
                        onDownloadCanceled();
                    }
                }
            };
        }
        IntentFilter lifecycleFilter = new IntentFilter("lib_download_canceled");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(localReceiver, lifecycleFilter);
    }

    @Override
    public void onVideoConferenceStart() {
    }

    @Override
    public void onVideoConferenceStop() {
    }

    protected void showTipText(String text, long duration) {
        // getTipTextView must be overridden to return a real view before this is called, because
        // the base version returns null.
        final TextView textView = getTipTextView();
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        // A duration of zero or less, such as the -1 used after board init, leaves the tip visible
        // until another call changes it; a positive duration hides it after that many
        // milliseconds.
        if (duration > 0) {
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips hiding the tip once the activity is finishing, because the delayed
                    // task can run after the screen has started closing.
                    if (isFinishing()) {
                        return;
                    }
                    textView.setVisibility(View.INVISIBLE);
                }
            }, duration);
        }
    }

    protected TextView getTipTextView() {
        return null;
    }

    protected TEduBoardController getBoardController() {
        return null;
    }

    protected ViewGroup getBoardContainer() {
        return null;
    }

    protected void onLibraryLoaded() {
    }

    protected void onLibraryLoadFailed() {
    }

    protected void onDownloadCanceled() {
    }

    protected void onBoardInitialized() {
    }

    protected void onBoardFileSwitched() {
    }

    protected void onBoardDataSynced() {
    }

    /**
     * Whiteboard event listener. It reaches subclass hooks through a weak reference, and as an
     * inner class it also reaches the enclosing activity directly for toasts, tips and finish().
     */
    public class TEduBoardCallbackImpl implements TEduBoardController.TEduBoardCallback {
        WeakReference<BaseVideoConferenceActivity> activityRef;

        public TEduBoardCallbackImpl(BaseVideoConferenceActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTEBError(int code, String msg) {
            Logger.logDebug("BaseVideoConferenceActivity", "" + code + "|" + msg);
            // Codes 2, 3, 6 and 8 show a long toast and close the screen, and code 8 asks the user
            // to check the network. Any other code shows its code and message and keeps the screen
            // open.
            switch (code) {
                case 2:
                    ToastUtils.showBottomWithDuration(mActivity, "", Toast.LENGTH_LONG);
                    finish();
                    break;
                case 3:
                    ToastUtils.showBottomWithDuration(mActivity, "", Toast.LENGTH_LONG);
                    finish();
                    break;
                case 6:
                    ToastUtils.showBottomWithDuration(mActivity, "", Toast.LENGTH_LONG);
                    finish();
                    break;
                case 8:
                    ToastUtils.showBottomWithDuration(mActivity, "网络可能存在问题，请检查网络", Toast.LENGTH_LONG);
                    finish();
                    break;
                default:
                    ToastUtils.showBottomWithDuration(mActivity, "code = " + code + ", msg = " + msg, Toast.LENGTH_LONG);
                    break;
            }
        }

        @Override
        public void onTEBWarning(int code, String msg) {
            Logger.logDebug("BaseVideoConferenceActivity", "" + code + "|" + msg);
        }

        @Override
        public void onTEBInit() {
            // The hook is called only while the activity is still reachable through the weak
            // reference.
            BaseVideoConferenceActivity activity = activityRef.get();
            if(activity != null) {
                activity.onBoardInitialized();
            }
            Logger.logDebug("BaseVideoConferenceActivity", "");
            // Passed -1, so this loading tip stays on screen until onTEBHistroyDataSyncCompleted
            // replaces it.
            showTipText("初始化完成，正在加载白板文件...", -1);
        }

        @Override
        public void onTEBHistroyDataSyncCompleted() {
            // Set before the hook and the tip so that later transcoded-file events know history is
            // already loaded.
            boardHistorySynced = true;
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBHistroyDataSyncCompleted");
            BaseVideoConferenceActivity activity = activityRef.get();
            if(activity != null) {
                activity.onBoardDataSynced();
            }
            // Replaces the loading tip from onTEBInit and hides itself after 3 seconds.
            showTipText("白板文件加载完成", 3000);
        }

        @Override
        public void onTEBSyncData(String data) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBSyncData" + data);
        }

        @Override
        public void onTEBAddBoard(List<String> addBoardIds, String fileId) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBAddBoard:" + fileId);
        }

        @Override
        public void onTEBDeleteBoard(List<String> addBoardIds, String fileId) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBDeleteBoard:" + fileId + "|" + addBoardIds);
        }

        @Override
        public void onTEBGotoBoard(String boardId, String fileId) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBGotoBoard:" + fileId + "|" + boardId);
        }

        @Override
        public void onTEBGotoStep(int step, int pageIndex) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBGotoStep:" + step + "|" + pageIndex);
        }

        @Override
        public void onTEBRectSelected() {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBRectSelected:");
        }

        @Override
        public void onTEBRedoStatusChanged(boolean flag) {
        }

        @Override
        public void onTEBUndoStatusChanged(boolean flag) {
        }

        @Override
        public void onTEBRefresh() {
            Logger.logDebug("BaseVideoConferenceActivity", "");
        }

        @Override
        public void onTEBDeleteFile(String fileId) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBDeleteFile:");
        }

        @Override
        public void onTEBSwitchFile(String fileId) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBSwitchFile:");
            BaseVideoConferenceActivity activity = activityRef.get();
            if(activity != null) {
                activity.onBoardFileSwitched();
            }
        }

        @Override
        public void onTEBAddTranscodeFile(String fileId) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBAddTranscodeFile:" + fileId);
            // Files added before history sync completes show no tip; only files added after the
            // sync produce the five-second success message.
            if(boardHistorySynced) {
                showTipText("新文件上传并添加到白板成功", 5000);
            }
        }

        @Override
        public void onTEBFileTranscodeProgress(String fileName, String fileType, String fileId, TEduBoardController.TEduBoardTranscodeFileResult ret) {
        }

        @Override
        public void onTEBFileUploadProgress(String fileName, int uploadID, int err, int status, float progress) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBFileUploadProgress:" + fileName + " percent:" + progress);
        }

        @Override
        public void onTEBFileUploadStatus(String fileName, int status, int errorCode, String errorMsg) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBFileUploadStatus:" + fileName + " status:" + status);
        }

        @Override
        public void onTEBAddImagesFile(String fileId) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBAddImagesFile:" + fileId);
        }

        @Override
        public void onTEBVideoStatusChanged(String url, int videoAction, float currentTime, float totalTime) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBVideoStatusChanged:" + url + " | " + videoAction + "|" + currentTime);
        }

        @Override
        public void onTEBAudioStatusChanged(String url, int videoAction, float currentTime, float totalTime) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBAudioStatusChanged:" + url + " | " + videoAction + "|" + currentTime);
        }

        @Override
        public void onTEBSnapshot(String fileId, int currPageNo, String path) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBSnapshot:" + fileId + " | " + currPageNo + "|" + path);
        }

        @Override
        public void onTEBH5PPTStatusChanged(int nowStep, String totalStep, String fileId) {
            Logger.logDebug("BaseVideoConferenceActivity", "");
        }

        @Override
        public void onTEBH5FileStatusChanged(String fileId, int status) {
        }

        @Override
        public void onTEBImageStatusChanged(String fileId, String pageUrl, int page) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBImageStatusChanged:" + fileId + "|" + pageUrl + "|" + page);
        }

        @Override
        public void onTEBSetBackgroundImage(String url) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBSetBackgroundImage:" + url);
        }

        @Override
        public void onTEBAddImageElement(String url) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBAddImageElement:" + url);
        }

        @Override
        public void onTEBAddElement(String url, String callbackStr) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBAddElement:" + callbackStr);
        }

        @Override
        public void onTEBBackgroundH5StatusChanged(String url, String callbackStr, int ret) {
            Logger.logDebug("BaseVideoConferenceActivity", "onTEBBackgroundH5StatusChanged:" + url + " url:" + url + " status:" + ret);
        }
    }

    protected void rotateBoardLeft() {
        // Rotation is skipped when the current file is the default board, and it applies only to
        // other files.
        if (isDefaultBoard(getBoardController().getCurrentFile())) {
            return;
        }
        View boardViewContainer = getBoardContainer().getChildAt(0);
        // The rotation builds on the current value, so repeated left turns go 0, -90, -180 and so
        // on; the first child of the board container is taken to be the board view.
        boardViewContainer.setRotation(boardViewContainer.getRotation() - 90);
    }

    protected void rotateBoardRight() {
        if (isDefaultBoard(getBoardController().getCurrentFile())) {
            return;
        }
        View boardViewContainer = getBoardContainer().getChildAt(0);
        boardViewContainer.setRotation(boardViewContainer.getRotation() + 90);
    }

    protected void zoomOutBoard() {
        if (isDefaultBoard(getBoardController().getCurrentFile())) {
            return;
        }
        int currentScale = getBoardController().getBoardScale();
        // Board scale is a percentage. At 100 or below nothing changes; otherwise it drops by 50
        // and is held at 100, so 130 becomes 100 instead of 80.
        if (currentScale <= 100) {
            return;
        }
        currentScale -= 50;
        if (currentScale <= 100) {
            getBoardController().setBoardScale(100);
        } else {
            getBoardController().setBoardScale(currentScale);
        }
    }

    protected void zoomInBoard() {
        if (isDefaultBoard(getBoardController().getCurrentFile())) {
            return;
        }
        int maxScale = 500;
        int currentScale = getBoardController().getBoardScale();
        // The limit is checked before the step is added, so a scale of 480 becomes 530, while 500
        // or more stays unchanged.
        if (currentScale >= maxScale) {
            return;
        }
        currentScale += 50;
        getBoardController().setBoardScale(currentScale);
    }

    private boolean isDefaultBoard(String currentFile) {
        // True only when the file has exactly one board and its id is "#DEFAULT"; a null or longer
        // list counts as not default.
        List<String> defaultBoardList = getBoardController().getFileBoardList(currentFile);
        return defaultBoardList != null && defaultBoardList.size() == 1 && defaultBoardList.get(0).equals("#DEFAULT");
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhotoPickerDialog.REQUEST_MULTI_MEDIA) {
            if (data != null) {
                // Both lists come from the media picker result; each one becomes an array of its
                // own length before it is handed to the upload call.
                List<String> resultList = data.getStringArrayListExtra("upload_file_list");
                List<String> isOriginalList = data.getStringArrayListExtra("select_multimedia_is_orignal_list");
                String[] imagePath = new String[resultList.size()];
                String[] isOriginal = new String[isOriginalList.size()];
                // The loading dialog is dismissed on both success and failure; only success also
                // shows the transcoding notice.
                loadingHelper.show();
                BusinessLogic.resolveImagePaths(String.valueOf(classRoomIdInt), resultList.toArray(imagePath), isOriginalList.toArray(isOriginal), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The result is cast to a list of strings; onUploaded ignores the list and
                        // only ends the loading state.
                        onUploaded((List<String>) result);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        loadingHelper.dismiss();
                    }

                    public void onUploaded(List<String> urlList) {
                        loadingHelper.dismiss();
                        showUploadSuccessTip();
                    }
                });
                /**
                 * 数据采集上报
                 */
                DataReportManager.getInstance().reportPrivacyCollect(AppPrivacyType.MULTIMEDIA, null);
            }
        } else if (requestCode == 106) {
            // Any result other than RESULT_OK for request code 106 is ignored.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            String filePath = "";
            if (data != null) {
                filePath = data.getStringExtra("filePath");
                if (filePath != null && !filePath.isEmpty()) {
                    // Files of unknown type are rejected with a toast before any upload; known
                    // types are uploaded alone, with no originals array.
                    FileUtils.FileType fileType = FileUtils.getFileType(filePath);
                    if (fileType == FileUtils.FileType.UNKNOWN) {
                        ToastUtils.showBottom(mActivity, "不支持此格式，请重新上传");
                    } else {
                        loadingHelper.show();
                        BusinessLogic.resolveImagePaths(String.valueOf(classRoomIdInt), new String[]{filePath}, (String[]) null, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                onUploaded((List<String>) result);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                loadingHelper.dismiss();
                            }

                            public void onUploaded(List<String> urlList) {
                                loadingHelper.dismiss();
                                showUploadSuccessTip();
                            }
                        });
                    }
                } else {
                    // Reached when the returned intent has no usable file path, that is null or
                    // empty.
                    ToastUtils.showBottom(mActivity, "");
                }
            }
        }
    }

    private void showUploadSuccessTip() {
        // Tells the user that the upload worked but the file still needs transcoding before it
        // reaches the whiteboard; the OK button has no extra action.
        CustomAlertDialog.showStringMessageDialog(mActivity, "", "文件上传成功，该文件添加到白板需要进行转码，该过程可能耗费很长时间，请耐心等待，请不要重复上传", "",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * 需要动态检查的权限
     */
    protected void requestCameraAndAudioPermission() {
        boolean camera = CommonUtils.hasPermission(mActivity, Manifest.permission.CAMERA);
        boolean audio = CommonUtils.hasPermission(mActivity, Manifest.permission.RECORD_AUDIO);
        // Only the missing permissions are requested: both, camera only, or audio only. When both
        // are already granted nothing happens.
        if (!camera || !audio){
            if (!audio && !camera) {
                requestPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            } else if (!camera) {
                requestPermissions = new String[]{Manifest.permission.CAMERA};
            } else if (!audio) {
                requestPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
            }else{
                return;
            }
            CustomAlertDialog.showMessageDialog(mActivity, "",
                    "为了该功能正常使用，请允许摄像头和录音权限",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The system request is made only after the user taps the explanation
                            // dialog, using the array stored above.
                            ActivityCompat.requestPermissions(mActivity, requestPermissions, permissionRequestCode);
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            ArrayList<String> deny = new ArrayList<>();
            // Collects every permission whose grant result is not PERMISSION_GRANTED; one denial
            // is enough to show the settings dialog.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deny.add(permissions[i]);
                }
            }
            if(deny.size()!=0) {
                showPermissionSettingsDialog();
            }
        }
    }

    private void showPermissionSettingsDialog() {
        CustomAlertDialog.showMessageDialog(mActivity, "",
                "请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.dismissAll();
                        // Opens the app's settings page and then closes this screen, so the user
                        // comes back through a fresh start after changing permissions.
                        PermissionsUtil.openSettings(mActivity);
                        finish();
                    }
                });
    }
}
