/*
 * Lets the user replace their head image. Tapping the header row opens PhotoPickerDialog, and an
 * album or camera result is passed to AppHelper.cropImage with 1.0. The crop result is then
 * uploaded through BusinessLogic.fetchAccountDetail. On success, the returned url becomes the
 * shown head image and is written into the session user's UserInfo, both in UserInfoCache and
 * through BusinessLogic.saveUserInfo. onActivityResult routes the three request codes, so picking,
 * cropping and uploading run in that order across separate activity results.
 */
package com.oblerio.yixin.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.UserInfoCache;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.crop.CropHelper;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.UserInfo;

import java.io.File;

import org.json.JSONObject;

public class InfoCommonActivity extends BaseUserInfoActivity implements View.OnClickListener {
    protected SimpleDraweeView headImageView = null;
    private RelativeLayout headImageLayout = null;
    protected LoadingDialog uploadDialog = null;
    /**
     * File of the most recent successful crop; it is set just before the upload starts.
     */
    protected File tempImageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up views by id, so it must run after a layout containing iv_headimg and rl_headimg has
     * been set.
     */
    protected void initViews() {
        headImageView = (SimpleDraweeView) findViewById(R.id.iv_headimg);
        headImageLayout = (RelativeLayout) findViewById(R.id.rl_headimg);
        headImageLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId) {
            case R.id.rl_headimg:
                // Both picker outcomes, album and camera, come back through onActivityResult.
                PhotoPickerDialog.getInstance(this).show2();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album results need data for the picked Uri; the picker dialog is dismissed even when the
        // user cancels.
        if (requestCode == PhotoPickerDialog.REQUEST_ALBUM && data != null) {
            PhotoPickerDialog.getInstance(this).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri uri = data.getData();
            // The content Uri is turned into a file path because cropImage takes a path.
            String imagePath = BitmapUtils.getFilePathFromUri(mActivity, uri);
            AppHelper.cropImage(mActivity, imagePath, 1.0);
        } else if (requestCode == CropHelper.REQUEST_CROP) {
            // result of the crop screen
            handleCropResult(resultCode, data);
        } else if (requestCode == PhotoPickerDialog.REQUEST_CAMERA) {
            PhotoPickerDialog.getInstance(this).dismiss();
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // The camera image is read from the path the picker recorded rather than from the
            // intent, so data may be null here; a missing path shows the send_failed toast.
            String imagePath = PhotoPickerDialog.getInstance(this).getCapturedPath();
            if (imagePath == null) {
                ToastUtils.showBottomResource(getApplicationContext(), R.string.send_failed);
                return;
            }
            AppHelper.cropImage(mActivity, imagePath, 1.0);
        }
    }

    private void handleCropResult(int resultCode, Intent data) {
        // Cancelled or failed crops are ignored, and nothing is uploaded.
        if(resultCode == Activity.RESULT_OK) {
            Uri uri = CropHelper.getCropResultUri(data);
            String imagePath = BitmapUtils.getFilePathFromUri(mActivity, uri);
            this.tempImageFile = new File(imagePath);
            uploadHeadImage(imagePath);
        }

    }

    protected void uploadHeadImage(String imagePath) {
        this.uploadDialog = LoadingDialog.create(this.mActivity, this.getResources().getString(R.string.tip_upload_going));
        this.uploadDialog.show();
        // The dialog is non-cancelable, so it stays until the callback dismisses it on success or
        // failure.
        this.uploadDialog.setCancelable(false);
        BusinessLogic.fetchAccountDetail(imagePath, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                this.handleUploadResult((JSONObject) o);
            }

            public void handleUploadResult(JSONObject result) {
                // Reports ICON and MULTIMEDIA collection with a two-element array of nulls before
                // the result is used.
                DataReportManager.getInstance().reportPrivacyCollectBatch(new AppPrivacyType[]{AppPrivacyType.ICON, AppPrivacyType.MULTIMEDIA},
                        new String[2]);
                String url = result.optString("url");
                // The returned url is expanded by ChatMessageUtils.toFullImageUrl both for display
                // and for the stored account image.
                InfoCommonActivity.this.showHeadImage(ChatMessageUtils.toFullImageUrl(url));
                InfoCommonActivity.this.uploadDialog.dismiss();
                // The session user's record gets the new image, is put back into UserInfoCache
                // under its account id and is then saved.
                UserInfo info = BusinessLogic.getUserInfo(SessionStore.getAccountId(mActivity));
                info.setAccountImage(ChatMessageUtils.toFullImageUrl(url));
                UserInfoCache.putUserInfo(info.getAccountId(), info);
                BusinessLogic.saveUserInfo(info);
            }

            @Override
            public void onFail(int i, String s) {
                uploadDialog.dismiss();
                ToastUtils.showBottomResource(mActivity, R.string.tip_upload_failure);
            }
        });
    }

    protected void showHeadImage(String url) {
        FrescoImageLoader.loadUrl(url, headImageView, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String data) {
        super.onActionArrived(action, data);
    }
}
