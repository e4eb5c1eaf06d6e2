/*
 * Shows the image children of a health-record entry in a swipeable viewer, with a bottom bar to
 * edit a remark, download, delete or share the image on screen. getImageUris loads the child files
 * from local storage and builds two lists in step: the URIs the pager shows and the imageFiles
 * field. onPageSelected maps a pager position back to imageFiles and sets currentFile, which every
 * bar action reads. A saved remark or a delete sets RESULT_OK and closes the activity.
 */
package com.oblerio.yixin.me;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.AbsImageViewerActivity;
import com.oblerio.yixin.chat.TransmitActivity;
import com.oblerio.yixin.common.BottomMenuPopup;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.File;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.model.SharedContentType;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.share.ShareHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class HealthRecordImageViewerActivity extends AbsImageViewerActivity implements ViewPager.OnPageChangeListener {

    /**
     * Kept in the same order as the URIs returned by getImageUris, so pager position i always
     * refers to imageFiles.get(i).
     */
    private List<File> imageFiles = new ArrayList<>();
    private FinishActivityHelper viewerHelper;
    private BroadcastReceiver localReceiver;
    /**
     * The file on the selected page, set in onPageSelected and read by the remark, delete, share
     * and download actions.
     */
    private File currentFile;
    private EditText remarkEdit = null;
    private BottomMenuPopup bottomMenu;
    /**
     * Written as a side effect of isCurrentAccountOwner.
     */
    private boolean isOwner = false;
    /**
     * Account that owns the record, read from the "accountId" extra and passed to every
     * BusinessLogic call here.
     */
    private String accountId;

    @Override
    protected List<Uri> getImageUris() {
        if (getIntent() != null) {
            accountId = getIntent().getStringExtra("accountId");
        }
        List<Uri> uris = new ArrayList<>();
        // This local name shadows the imageFiles field; it is the parent record, and its node id
        // selects the children to show.
        File imageFiles = (File) getIntent().getSerializableExtra("healthrecord_file");
        List<File> files = BusinessLogic.getChildFilesFromLocal(accountId, imageFiles.getNodeId());
        if (files != null && !files.isEmpty()) {
            // Walks the list from the end, so the pager shows images in reverse of the order
            // getChildFiles returns. Only files whose suffix maps to IMAGE and that have an image
            // URL are kept, and pager positions index imageFiles.
            for (int i = files.size() - 1; i >= 0; i--) {
                if (FileUtils.getFileType(files.get(i).getSuffix()) == FileUtils.FileType.IMAGE) {
                    // A file whose original URL comes back empty is skipped for both lists, so the
                    // two lists stay the same length.
                    String originalImageUrl = ChatMessageUtils.toOriginalImageUrl(files.get(i).getUrl());
                    if (!TextUtils.isEmpty(originalImageUrl)) {
                        // Adding to the field and to uris in the same step keeps index i of both
                        // pointing at one image; e.g. children [a, b, c], all images with URLs,
                        // give uris [c, b, a], and position 0 selects c.
                        this.imageFiles.add(files.get(i));
                        uris.add(Uri.parse(originalImageUrl));
                    }
                }
            }
        }
        return uris;
    }

    @Override
    protected void setupViewPager() {
        super.setupViewPager();
        viewPager.setOnPageChangeListener(this);
        // The listener only reacts to later page changes, so this call fills currentFile and the
        // remark field for the starting page.
        onPageSelected(findCurrentIndexByUrl()); // Initial call to set up the UI
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Valid because imageFiles was filled in the same order as the pager's URIs.
        currentFile = imageFiles.get(position);
        if (currentFile == null) return;

        // Each page switch makes the remark field read-only again; only the edit icon in the
        // bottom bar unlocks it.
        remarkEdit.setFocusable(false);
        remarkEdit.setFocusableInTouchMode(false);

        // Clearing the text stops the previous page's remark from showing on a page that has none.
        if (TextUtils.isEmpty(currentFile.getDescription())) {
            remarkEdit.setText("");
            remarkEdit.setHint("添加备注");
        } else {
            remarkEdit.setText(currentFile.getDescription());
        }
    }

    /**
     * 当前登录账号是否为该档案的所属账号
     */
    private boolean isCurrentAccountOwner() {
        // Compares the logged-in account with the record's owner from the intent, and caches the
        // answer in isOwner.
        String accountId = SessionStore.getAccountId(mActivity);
        boolean isOwner = accountId.equals(this.accountId);
        this.isOwner = isOwner;
        return isOwner;
    }

    @Override
    protected View createBottomBar() {
        View view = LayoutInflater.from(this.mActivity).inflate(R.layout.view_health_record_image_viewer_bottom_bar, null);
        // onPageSelected dereferences remarkEdit, so this bar must be built before the first page
        // is selected.
        remarkEdit = view.findViewById(R.id.et_remark);
        ImageView ivEditRemark = view.findViewById(R.id.image_view_pic_remark);
        Button btnSaveRemark = view.findViewById(R.id.btn_save_remark);
        ivEditRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing needs a selected file: the field becomes focusable, the keyboard opens,
                // the cursor moves to the end of any existing text, and the save button appears.
                if (currentFile != null) {
                    remarkEdit.setFocusableInTouchMode(true);
                    remarkEdit.setFocusable(true);
                    remarkEdit.requestFocus();
                    CommonUtils.showKeyboard(remarkEdit);
                    if(!TextUtils.isEmpty(remarkEdit.getText().toString())){
                        remarkEdit.setSelection(remarkEdit.getText().toString().length());
                    }
                    btnSaveRemark.setVisibility(View.VISIBLE);
                }
            }
        });
        btnSaveRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRemark();
            }
        });
        LinearLayout llDownload = view.findViewById(R.id.ll_download);
        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
        LinearLayout llDelete = view.findViewById(R.id.ll_delete);
        // Delete is offered only to the owner, and this is decided once, when the bar is built.
        if (isCurrentAccountOwner()) {
            llDelete.setVisibility(View.VISIBLE);
        }else{
            llDelete.setVisibility(View.GONE);
        }
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFile != null) {
                    confirmDelete(String.valueOf(currentFile.getNodeId()));
                }
            }
        });
        LinearLayout llShare = view.findViewById(R.id.ll_share);
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFile != null) {
                    showShareMenu();
                }
            }
        });
        return view;
    }

    /**
     * 更新文件备注
     */
    private void saveRemark() {
        if (currentFile != null) {
            // A null description counts as "" when comparing with the input below.
            String remark = currentFile.getDescription() == null ? "" : currentFile.getDescription();
            // Empty input is rejected with a toast before any request is made.
            if (TextUtils.isEmpty(remarkEdit.getText().toString())) {
                ToastUtils.showBottom(mActivity, "请输入备注");
                return;
            }

            // The request is sent only when the text differs from the stored remark; an unchanged
            // remark does nothing and shows no toast.
            if (!TextUtils.isEmpty(remarkEdit.getText().toString()) && !remarkEdit.getText().toString().equals(remark)) {
                BusinessLogic.updateFileDescription(accountId, String.valueOf(currentFile.getNodeId()), remarkEdit.getText().toString(), null, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onRemarkSaved((String) data);
                    }

                    public void onRemarkSaved(String data) {
                        ToastUtils.showBottom(mActivity, "备注成功");
                        // On success the field is disabled and the viewer closes with RESULT_OK,
                        // so the caller can reload its data.
                        remarkEdit.setEnabled(false);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // The server's message is shown when present, else a fixed failure text.
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(message) ? "备注失败" : message);
                    }

                });
            }
        }
    }

    /**
     * 弹出对话框
     */
    private void confirmDelete(String nodeId) {
        // The delete runs only from the dialog's confirm button; there is no cancel listener.
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确认删除该文件?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecordFile(nodeId);
            }
        }, null);
    }

    /**
     * 删除文件
     */
    private void deleteRecordFile(String nodeId) {
        BusinessLogic.deleteFile(accountId, nodeId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                showDeleteSuccess((JSONObject) data);
            }

            public void showDeleteSuccess(JSONObject data) {
                ToastUtils.showBottom(mActivity, "删除成功");
                // The viewer closes with RESULT_OK instead of removing the deleted page from the
                // pager.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                // Unlike the remark failure, the server message is not shown here.
                ToastUtils.showBottom(mActivity, "删除失败,请稍候再试");
            }

        });
    }

    private void showShareMenu() {
        // The popup is created once and reused; tapping share while it is showing closes it
        // instead of showing it again.
        if (bottomMenu != null) {
            if (bottomMenu.isShowing()) {
                bottomMenu.dismiss();
                return;
            }
        } else {
            bottomMenu = new BottomMenuPopup(mActivity);
        }

        bottomMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // The collect, feed and third rows are hidden after the popup is shown, each time it
        // opens.
        bottomMenu.setCollectVisibility(View.GONE);
        bottomMenu.setFeedVisibility(View.GONE);
        bottomMenu.setThirdRowVisibility(View.GONE);


        // The listener is replaced on every open, and it always reads the currentFile that is
        // selected at click time.
        bottomMenu.setOnBottomMenuClickListener(new BottomMenuPopup.OnBottomMenuClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions 0 to 2 share the same web-page content built from the original image
                // URL, for title, image and link; any position not handled here does nothing.
                if (position == 0) {
                    SharedContent content = new SharedContent(SharedContentType.WEBPAGE, currentFile.getNodeName(), "", ChatMessageUtils.toOriginalImageUrl(currentFile.getUrl()), ChatMessageUtils.toOriginalImageUrl(currentFile.getUrl()));
                    ShareHelper.shareToWechat(mActivity, content, null);
                } else if (position == 1) {
                    SharedContent content = new SharedContent(SharedContentType.WEBPAGE, currentFile.getNodeName(), "", ChatMessageUtils.toOriginalImageUrl(currentFile.getUrl()), ChatMessageUtils.toOriginalImageUrl(currentFile.getUrl()));
                    ShareHelper.shareToWechatMoments(mActivity, content, null);

                } else if (position == 2) {
                    SharedContent content = new SharedContent(SharedContentType.WEBPAGE, currentFile.getNodeName(), "", ChatMessageUtils.toOriginalImageUrl(currentFile.getUrl()), ChatMessageUtils.toOriginalImageUrl(currentFile.getUrl()));
                    ShareHelper.shareToSinaWeibo(mActivity, content, null);
                } else if (position == 3) {//转发

                    // Forwarding passes the path of the image's file in the Fresco cache, not its
                    // URL.
                    String pic = FrescoImageLoader.getCachedFile(ChatMessageUtils.toOriginalImageUrl(currentFile.getUrl())).getAbsolutePath();
                    Intent intent = new Intent(mActivity, TransmitActivity.class);
                    intent.putExtra("imagePath", pic);
                    mActivity.startActivity(intent);
                } else if (position == 5) {//复制
                    ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(ChatMessageUtils.toOriginalImageUrl(currentFile.getUrl()));
                    ToastUtils.showBottom(mActivity, "已复制");
                } else if (position == 6) { //浏览器打开
                    // The original image URL is handed to whatever app handles ACTION_VIEW.
                    Uri url = Uri.parse(ChatMessageUtils.toOriginalImageUrl(currentFile.getUrl()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, url);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onImagesLoaded() {
        super.onImagesLoaded();
        // The helper is created and registered only once the base class reports the images as
        // loaded.
        viewerHelper = new FinishActivityHelper(this);
        viewerHelper.register();
    }

    private void saveImage() {
        // Both storage permissions are requested, and the copy happens only in the granted
        // callback.
        PermissionsUtil.requestPermissions(mActivity, "存储权限使用说明", "示例应用想使用手机的存储权限，用于选择图片的存储", new PermissionCallback() {
            @Override
            public void permissionGranted(String[] permissions) {
                // The source is the locally cached copy of the original image, and an empty path
                // ends the save with no message.
                String pic = FrescoImageLoader.getCachedFile(ChatMessageUtils.toOriginalImageUrl(currentFile.getUrl())).getAbsolutePath();

                if (TextUtils.isEmpty(pic)) {
                    return;
                }
                FileUtils.createDir(StoragePaths.externalDownloadDir);
                // The name is the download directory plus a compact timestamp of now plus the
                // file's own suffix; e.g. suffix "png" gives a path ending in the timestamp
                // followed by ".png".
                String fileName = StoragePaths.externalDownloadDir + DateUtils.formatCompactDateTime(new Date()) + "." + currentFile.getSuffix();
                try {

                    // If the copy throws, neither the toast nor the gallery insert happens; an
                    // exception from the gallery step comes after the toast has been shown.
                    FileUtils.copyFile(new java.io.File(pic), new java.io.File(fileName));
                    ToastUtils.showBottomWithDuration(mActivity, "图片已保存至" + fileName, Toast.LENGTH_LONG);
                    BitmapUtils.saveImageToGallery(mActivity, fileName);
                } catch (Exception e) {
                }
            }

            @Override
            public void permissionDenied(String[] permissions) {
                ToastUtils.showBottom(mActivity, "请允许存储权限");
            }
        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(localReceiver);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
