/*
 * Shows one health-record file passed in the launching intent, lets the user edit its remark, and
 * previews or downloads the file when its thumbnail is tapped. onCreate reads the file and builds
 * the two download helpers, then initViews fills the views. A tap on the preview goes through
 * onClick, which opens a local copy when one exists; otherwise it resolves the file size, asks for
 * confirmation and downloads. Files with a node id of zero or more go through filePreviewer into a
 * per-node folder, and others go through chatFileManager into the account folder. Download
 * callbacks post to the UI thread to drive the shared progressDialog and then hand the saved path
 * to openFile.
 */
package com.oblerio.yixin.me.healthrecord;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.task.FileDownloader;
import com.oblerio.yixin.common.task.ImageRequest2;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FileSize;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.MessageSender;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.ChatSender;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.File;
import com.oblerio.yixin.core.model.TextSortItem;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.yugenews.writearticle.LocalImageViewActivity;

public class HealthRecordFileDetailActivity extends AbsHealthRecordActivity implements View.OnClickListener {
  private static final String TAG = "HealthRecordFileDetailActivity";
  /**
   * Serves files for which isOnlineFile is true: getPreviewPath looks up a local copy with it,
   * downloadFile fetches through it, and onDestroy stops it.
   */
  private MessageSender filePreviewer;
  /**
   * Serves files with a negative node id: onClick checks its cache, saveToChatDownloads fetches
   * through it, and its getThreadName prefix builds the full local path.
   */
  private ChatSender chatFileManager;
  private SimpleDraweeView previewImage;
  private File file;
  private TextView fileTypeView;
  private TextView fileNameView;
  private TextView createTimeView;
  private EditText remarkEditText;
  private ImageView editRemarkButton;
  private TextView saveRemarkButton;
  private LinearLayout installWpsLayout;
  private TextView installWpsTips;
  private RelativeLayout previewLayout;

  private LoadingDialog loadingDialog;
  /**
   * Recreated by every showDownloadProgress call; the callbacks only reach it through the dismiss
   * and update helpers, which ignore a dialog that is null or not showing.
   */
  private ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_health_record_file_detail);
    // May be null when the extra is missing; initViews, onClick, saveRemark and openFile all check
    // for null before using it.
    file = (File) getIntent().getSerializableExtra("extra_file");
    filePreviewer = new MessageSender(mActivity);
    chatFileManager = new ChatSender(mActivity, null);
    setupTitleBar();
    initViews();
  }

  private void setupTitleBar() {
    TitleBar titleBar = new TitleBar(this);
    titleBar.setTitle("文件详情");
    titleBar.alignTitleLeft();
    titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CommonUtils.hideKeyboard(v);
        // The keyboard is hidden before finishing so that it does not stay open over the previous
        // screen.
        finish();
      }
    });
  }

  private void initViews() {
    loadingDialog = LoadingDialog.create(mActivity);
    loadingDialog.setCancelable(true);
    //file type
    fileTypeView = (TextView) findViewById(R.id.tv_file_type);
    //file name
    fileNameView = (TextView) findViewById(R.id.tv_file_name);
    //created time
    createTimeView = (TextView) findViewById(R.id.tv_createime);
    //remark
    remarkEditText = (EditText) findViewById(R.id.et_edit_remark);
    saveRemarkButton = (TextView) findViewById(R.id.btn_save_remark);
    //必须把edittext 的setFocusable两个属性设置为false, 这样一进入页面才不显示键盘
    remarkEditText.setFocusable(false);
    remarkEditText.setFocusableInTouchMode(false);
    editRemarkButton = (ImageView) findViewById(R.id.iv_edit_remark);
    editRemarkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reverses the non-focusable state set below, then moves focus and opens the keyboard so
        // the remark can be typed at once.
        remarkEditText.setEnabled(true);
        remarkEditText.setFocusableInTouchMode(true);
        remarkEditText.setFocusable(true);
        remarkEditText.requestFocus();
        CommonUtils.showKeyboard(remarkEditText);
        if (!TextUtils.isEmpty(remarkEditText.getText().toString())) {
          remarkEditText.setSelection(remarkEditText.getText().toString().length());//将光标移至文字最后
        }
        // Swaps the pencil for the save button; saveRemark swaps them back only on success.
        editRemarkButton.setVisibility(View.GONE);
        saveRemarkButton.setVisibility(View.VISIBLE);
      }
    });
    saveRemarkButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CommonUtils.hideKeyboard(v);
        saveRemark();
      }
    });
    //file preview
    previewLayout = (RelativeLayout) findViewById(R.id.rl_file_preview);
    previewImage = (SimpleDraweeView) findViewById(R.id.iv_file_preview);
    //install wps tips
    installWpsLayout = (LinearLayout) findViewById(R.id.ll_open_file_failed_install_wps);
    installWpsTips = (TextView) findViewById(R.id.tips_install_wps);
    installWpsTips.setText(Html.fromHtml("<a href='http://a.myapp.com/o/simple.jsp?pkgname=cn.wps.moffice_eng&g_f=992084'> WPS移动版  </a>"));
    installWpsTips.setMovementMethod(LinkMovementMethod.getInstance());
    previewImage.setOnClickListener(this);
    //data
    if (file != null) {
      //file type
      if (!TextUtils.isEmpty(file.getSuffix())) {
        // The suffix is normalized and upper-cased for display; an empty suffix leaves the type
        // label as laid out.
        fileTypeView.setText(ChatMessageUtils.normalizeSuffix(file.getSuffix()).toUpperCase());
      }
      //file name
      if (!TextUtils.isEmpty(file.getNodeName())) {
        fileNameView.setText(file.getNodeName());
      }
      //created time
      if (file.getCreateTime() != null && file.getCreateTime() != 0) {
        createTimeView.setText(DateUtils.formatDateTime(file.getCreateTime()));
      }
      //remark
      if (!TextUtils.isEmpty(file.getDescription())) {
        remarkEditText.setText(file.getDescription());
      } else {
        remarkEditText.setText("");
        remarkEditText.setHint("添加备注");
      }
      //file preview
      previewImage.setBackgroundResource(FileUtils.getFileIconResId(mActivity, file.getSuffix()));
      FileUtils.FileType fileType = FileUtils.getFileType(file.getSuffix());
      switch (fileType) {
        case IMAGE:
          // Only server files get a thumbnail, loaded from the small-image form of the URL; other
          // images keep just the icon.
          if (isOnlineFile()) {
            FrescoImageLoader.loadUrl(ChatMessageUtils.getSmallImageUrl(file.getUrl()), previewImage);
          }
          break;
        case PDF:
        case WORD:
        case EXCEL:
        case PPT:
          // Document types show the install-tips layout, because openFile falls back to a toast
          // when no app can open them.
          installWpsLayout.setVisibility(View.VISIBLE);
          break;
        default:
          installWpsLayout.setVisibility(View.GONE);
          break;
      }
    }
    // Runs after the data is filled in, so the chat-window mode overrides the hint: both buttons
    // are hidden and the remark is shown right-aligned with no right margin, which leaves it
    // read-only.
    if (isFromChatWindow()) {
      editRemarkButton.setVisibility(View.GONE);
      saveRemarkButton.setVisibility(View.GONE);
      remarkEditText.setHint("无");
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) remarkEditText.getLayoutParams();
      params.rightMargin = 0;
      remarkEditText.setLayoutParams(params);
      remarkEditText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
    }
  }

  @Override
  public void onClick(View view) {
    // preview
    if (view.getId() == R.id.iv_file_preview) {
      if (file != null) {
        String filePath;
        if (isOnlineFile()) {
          // With the preview flag set and no listener, request is used only to find an existing
          // copy; an empty result falls through to the size check and download.
          filePath = getPreviewPath();
          if (!TextUtils.isEmpty(filePath)) {
            openFile(filePath);
            return;// already download
          }
        } else {
          // The directory, name and extension here match those saveToChatDownloads uses, so a file
          // saved there is found again. For example, "scan.jpg" becomes "scan_" followed by its
          // formatted creation time.
          String savedDir = SessionStore.getAccountId(mActivity) + "/";
          String nodeName = getNameWithoutExtension(file.getNodeName()) + "_" + DateUtils.formatDateTime(file.getCreateTime());
          String fileExtension = FileUtils.getExtension(file.getUrl());
          // check if already downloaded
          TextSortItem item = new TextSortItem(file.getUrl(), savedDir, nodeName, fileExtension);
          if (chatFileManager.isCached(item)) {
            filePath = chatFileManager.getThreadName() + savedDir + nodeName + "." + fileExtension;
            openFile(filePath);
            return;
          }
          // check uploaded by me
          if (file.getOwerId() != 0 && SessionStore.getAccountId(mActivity).equals(String.valueOf(file.getOwerId()))) {
            filePath = file.getLocalPath();
            if (!TextUtils.isEmpty(filePath)) {
              openFile(filePath);
              return;
            }
          }
        }

        //先去获取文件大小
        long size = file.getFileSize();
        // A missing or zero size falls back to a stored value keyed by node id.
        if (size <= 0) {//file size is empty
          size = CoreDataPref.getInstance(mActivity).getFileUrlTimestamp(String.valueOf(file.getNodeId()));
        }
        // Only -1 triggers the network lookup; any other value, including zero, goes straight to
        // the confirmation dialog.
        if (size == -1) {
          loadingDialog.show();
          BusinessLogic.loadFileSize(accountId, String.valueOf(ChatMessageUtils.getRelativeImagePath(file.getUrl())), new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
              Long fileSize = (Long) obj;
              loadingDialog.dismiss();
              confirmDownload(fileSize);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
              // On failure the loading dialog closes and nothing is downloaded or shown.
              loadingDialog.dismiss();
            }
          });
        } else {
          confirmDownload(size);
        }
      }
    }
  }

  private boolean isOnlineFile() {
    // A node id of zero or more marks a server file; a negative id routes every step to the
    // chat-download path.
    return file != null && file.getNodeId() >= 0;
  }

  private void confirmDownload(long size) {
    final FileSize fileSize = new FileSize(size);
    // The size is shown as format2 plus the unit, and confirming picks the download path by
    // isOnlineFile; passing null for the other button means cancelling only closes the dialog.
    CustomAlertDialog.showConfirmDialog(mActivity,
        "提示", "该文件大小为" + fileSize.format2() + fileSize.getUnit() + ", 确定下载？",
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (isOnlineFile()) {
              downloadFile();
            } else {
              saveToChatDownloads();
            }
          }
        }, null);
  }

  private String getPreviewPath() {
    String url = file.getUrl();
    // Each node gets its own folder under the account id, the same layout downloadFile uses.
    String dir = SessionStore.getAccountId(mActivity) + "/" + file.getNodeId() + "/";
    String nodeName = file.getNodeName();
    String fileExtension = file.getSuffix();
    String filePath;
    filePath = filePreviewer.request(url, dir, nodeName, fileExtension, true, null, null);
    return filePath;
  }

  private void downloadFile() {

    // An empty suffix returns before the progress dialog appears, so the tap does nothing.
    if (TextUtils.isEmpty(file.getSuffix())) {
      return;
    }
    showDownloadProgress();
    // Downloads the original-size form of the URL, whereas the thumbnail uses the small form.
    String url = ChatMessageUtils.toOriginalImageUrl(file.getUrl());
    String dir = SessionStore.getAccountId(mActivity) + "/" + file.getNodeId() + "/";
    String nodeName = file.getNodeName();
    String fileExtension = file.getSuffix();

    String filePath;

    filePath = filePreviewer.request(url, dir, nodeName, fileExtension, false, null, new FileDownloader.DownloadListener2() {
      @Override
      public void onSuccess(final ImageRequest2 request) {
        // Every callback posts to the UI thread before touching dialogs, toasts or activities.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissDownloadProgress();
            if (null != request) {
              Logger.logDebug(TAG, "Health Record File saved Path->" + request.subDir);
              // The saved location arrives in request.subDir and is opened straight away.
              openFile(request.subDir);
            }
          }
        });
      }

      @Override
      public void onFailure(ImageRequest2 request) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissDownloadProgress();
            ToastUtils.showBottomResource(mActivity, R.string.cant_open_this_file);
          }
        });
      }

      @Override
      public void onProgress(final ImageRequest2 request) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            updateDownloadProgress(request.progress);
          }
        });
      }

      @Override
      public void onCancel(ImageRequest2 request) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissDownloadProgress();
          }
        });
      }
    });

    // It has been downloaded, no need to download again
    if (loadingDialog != null && loadingDialog.isShowing() && !TextUtils.isEmpty(filePath)) {
      loadingDialog.dismiss();
    }
    openFile(filePath);
  }

  private String getNameWithoutExtension(String fileName) {
    String newFileName = "";
    if (!TextUtils.isEmpty(fileName)) {
      // The name is cut at the first dot, so "report.v2.pdf" becomes "report"; a null or empty
      // name gives "".
      if (!fileName.contains(".")) return fileName;
      newFileName = fileName.substring(0, fileName.indexOf("."));
    }
    return newFileName;
  }

  private void saveToChatDownloads() {

    if (TextUtils.isEmpty(file.getSuffix())) {
      return;
    }

    showDownloadProgress();
    String url = file.getUrl();
    String dir = SessionStore.getAccountId(mActivity) + "/";
    // The name combines the bare file name with the formatted creation time, so the isCached check
    // in onClick finds the same file on a later tap.
    String nodeName = getNameWithoutExtension(file.getNodeName()) + "_" + DateUtils.formatDateTime(file.getCreateTime());
    String fileExtension = FileUtils.getExtension(url);

    String filePath;

    filePath = chatFileManager.request(url, dir, nodeName, fileExtension, false, null, new FileDownloader.DownloadListener2() {
      @Override
      public void onSuccess(final ImageRequest2 request) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissDownloadProgress();
            if (null != request) {
              Logger.logDebug(TAG, "Health Record File saved Path->" + request.subDir);
              // The toast shows the same prefix, directory, name and extension formula that
              // onClick opens for a cached file.
              ToastUtils.showBottom(mActivity, "文件已经保存在" + chatFileManager.getThreadName() + dir + nodeName + "." + fileExtension);
              openFile(request.subDir);
            }
          }
        });
      }

      @Override
      public void onFailure(ImageRequest2 request) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissDownloadProgress();
            ToastUtils.showBottomResource(mActivity, R.string.cant_open_this_file);
          }
        });
      }

      @Override
      public void onProgress(final ImageRequest2 request) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            updateDownloadProgress(request.progress);
          }
        });
      }

      @Override
      public void onCancel(ImageRequest2 request) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissDownloadProgress();
          }
        });
      }
    });

    // It has been downloaded, no need to download again
    if (loadingDialog != null && loadingDialog.isShowing() && !TextUtils.isEmpty(filePath)) {
      loadingDialog.dismiss();
    }
    openFile(filePath);
  }

  private void showDownloadProgress() {
    progressDialog = new ProgressDialog(mActivity);
    progressDialog.setMessage("下载中...");
    progressDialog.setIndeterminate(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setMax(100);
    progressDialog.setProgress(0);
    // The dialog cannot be cancelled, so only the success, failure or cancel callbacks close it.
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  private void dismissDownloadProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Progress goes straight to setProgress against a maximum of 100, so request.progress is used as
   * a percentage.
   */
  private void updateDownloadProgress(int progress) {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.setProgress(progress);
    }
  }

  /**
   * open file with relevant application
   */
  private void openFile(String filePath) {
    // A null path is expected here when a download has not finished yet; the listener calls this
    // method again later.
    if (null == filePath || null == file) {
      return;
    }

    FileUtils.FileType type = FileUtils.getFileType(file.getSuffix());
    switch (type) {
      case IMAGE:
        // Images open in the app's own viewer, which receives the path under the "localImagePath"
        // key.
        Intent localImageIntent = new Intent(mActivity, LocalImageViewActivity.class);
        localImageIntent.putExtra("localImagePath", filePath);
        mActivity.startActivity(localImageIntent);
        break;
      default:
        // Other types depend on FileUtils to build a viewing intent; a null intent means no
        // handler, so a toast is shown instead.
        Intent intent = FileUtils.getOpenFileIntent(mActivity, filePath);
        if (null != intent) {
          startActivity(intent);
        } else {
          ToastUtils.showBottomResource(mActivity, R.string.cant_open_this_file);
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops filePreviewer when the screen closes; chatFileManager is not stopped here.
    filePreviewer.stop();
  }

  @Override
  public void onActionArrived(int action, String extraInfo) {
    // Only forwards to the superclass.
    super.onActionArrived(action, extraInfo);
  }

  private void saveRemark() {
    if (file != null) {
      // A null description counts as an empty remark when checking whether the text changed.
      String originRemark = file.getDescription() == null ? "" : file.getDescription();
      // Empty text and text equal to the stored remark are both rejected with a toast before any
      // request is made.
      if (TextUtils.isEmpty(remarkEditText.getText().toString())) {
        ToastUtils.showBottom(mActivity, "请输入备注");
        return;
      }
      if (remarkEditText.getText().toString().equals(originRemark)) {
        ToastUtils.showBottom(mActivity, "请修改备注");
        return;
      }
      loadingDialog.show();
      // The new remark is sent with the node id, and the fourth argument is left null.
      BusinessLogic.moveFile(accountId, String.valueOf(file.getNodeId()), remarkEditText.getText().toString(), null, new ResultCallback() {
        @Override
        public void onSuccess(Object obj) {
          loadingDialog.dismiss();
          ToastUtils.showBottom(mActivity, "备注成功");
          remarkEditText.setEnabled(false);
          editRemarkButton.setVisibility(View.VISIBLE);
          saveRemarkButton.setVisibility(View.GONE);
          // RESULT_OK tells the launching screen that the remark changed.
          setResult(RESULT_OK);
        }

        @Override
        public void onFail(int errCode, String errMsg) {
          loadingDialog.dismiss();
          ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errMsg) ? "备注失败" : errMsg);
        }
      });
    }
  }

  private boolean isFromChatWindow() {
    // Defaults to false when the extra is missing.
    return (getIntent() != null && getIntent().getBooleanExtra("is_from_chat_window", false));
  }
}
