/*
 * Shows an account's card with its QR code and shares it. initViews loads the account's details
 * asynchronously. It then fills in the name and avatar, draws a QR bitmap for the account id and
 * type, and keeps the bitmap in qrBitmap and the basic info in accountInfo. shareQrCode writes
 * that bitmap to a timestamped temp file and passes the path and account type to startQrCodeShare,
 * which opens TransmitActivity with the image and the QR content. A share therefore relies on the
 * load started in initViews having completed.
 */
package com.oblerio.yixin.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TransmitActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.GroupAvatars;
import com.oblerio.yixin.core.chat.contact.AccountCard;
import com.oblerio.yixin.core.date.QrCodeContentBuilder;
import com.oblerio.yixin.core.date.QrCodeGenerator;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.File;

public class QrCodeShareHelper extends AccountCard {

    private LoadingDialog loadingDialog;
    /**
     * Basic info from the detail load; it supplies the account type used when sharing.
     */
    private UserInfo accountInfo;

    public QrCodeShareHelper(Activity activity, String accountId)
    {
        super(activity, accountId);
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        // The dialog is created and shown here, once the inherited views are set up, and stays up
        // until the detail load calls back either way.
        loadingDialog = LoadingDialog.create(activity);
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        BusinessLogic.loadUserDetailInfo(qrContent, new ResultCallback<UserDetailInfo>() {
            @Override
            public void onSuccess(UserDetailInfo data) {
                showUserDetail(data);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(activity, "" + errorMsg);
            }

            private void showUserDetail(UserDetailInfo userDetail)
            {
                loadingDialog.dismiss();
                if (userDetail != null)
                {
                    // accountInfo is set only here. Until it is set, shareQrCode writes the
                    // file but starts no share.
                    accountInfo = userDetail.getBasicInfo();
                    nameText.setText(accountInfo.getAccountName());
                    // An empty or null image URL falls back to an avatar URI derived from
                    // qrContent.
                    if (!TextUtils.isEmpty(accountInfo.getImageUrl()))
                    {
                        headImage.setImageURI(accountInfo.getImageUrl());
                    }
                    else
                    {
                        headImage.setImageURI(GroupAvatars.getHeadImageUri(qrContent));
                    }

                    // The QR side length in pixels comes from a dimension resource, and the
                    // encoded content uses the loaded account id and type.
                    int qrCodeWidth = activity.getResources().getDimensionPixelSize(R.dimen.activity_group_sr_code_image_width);
                    Bitmap bitmap = QrCodeGenerator.createQrCodeBitmap(QrCodeContentBuilder.buildAccountQrContent(accountInfo.getAccountId(), accountInfo.getAccountType()), qrCodeWidth);
                    // Kept in qrBitmap so that shareQrCode can later write it to a file.
                    qrBitmap = bitmap;
                    qrImage.setImageBitmap(bitmap);
                }

            }
        });
    }

    @Override
    public void shareQrCode()
    {
        // No loading dialog is shown here; the bitmap was already built in initViews, so only the
        // file write and the share remain.
        FileUtils.createDir(StoragePaths.tempDir);
        String tempFileName = StoragePaths.tempDir + System.currentTimeMillis() + ".jpg";
        try
        {
            // Any exception from encoding or copying ends the call with no share and no message to
            // the user.
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(BitmapUtils.toPngBytes(qrBitmap));
            FileUtils.copyStreamToFile(inputStream, new File(tempFileName));

            //用户分享名片
            if (accountInfo != null)
            {

                startQrCodeShare(tempFileName, accountInfo.getAccountType());
            }
        }
        catch(Exception e)
        {

        }
    }

    public void startQrCodeShare(String qrImagePath, int accountType)
    {
        Intent intent = new Intent(activity, TransmitActivity.class);
        intent.putExtra("imagePath", qrImagePath);
        // The account part of the payload is qrContent, not the id held in accountInfo.
        String qrData = QrCodeContentBuilder.buildAccountQrContent(qrContent, accountType);
        intent.putExtra("qr_data", qrData);
        activity.startActivity(intent);
    }

    @Override
    public boolean showActionButtons()
    {
        return true;
    }
}
