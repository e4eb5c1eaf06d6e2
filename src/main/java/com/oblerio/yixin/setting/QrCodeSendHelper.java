/*
 * Shares an account's QR code from a card view. shareQrCode writes the inherited qrBitmap to a
 * timestamped file in the temp directory, works out the account type, and hands both to
 * startQrCodeShare, which opens TransmitActivity with the image path and rebuilt QR content. The
 * type comes from BusinessLogic.getUserInfo when that returns a record; otherwise it comes from an
 * asynchronous loadUserDetailInfo call. The loading dialog made in the constructor stays up across
 * that path and is dismissed on each exit: direct share, loaded detail, load failure or exception.
 */
package com.oblerio.yixin.setting;

import android.app.Activity;
import android.content.Intent;

import com.oblerio.yixin.chat.TransmitActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.contact.AccountCard;
import com.oblerio.yixin.core.date.QrCodeContentBuilder;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.File;

public class QrCodeSendHelper extends AccountCard {

    /**
     * Created once per helper and reused by every shareQrCode call; it is cancelable, so the user
     * can close it while the detail load is pending.
     */
    private LoadingDialog loadingDialog;

    public QrCodeSendHelper(Activity activity, String accountId)
    {
        super(activity, accountId);
        loadingDialog = LoadingDialog.create(activity);
        loadingDialog.setCancelable(true);
    }

    @Override
    public void shareQrCode()
    {
        loadingDialog.show();
        FileUtils.createDir(StoragePaths.tempDir);
        // A millisecond timestamp names the file, so repeated shares write separate files rather
        // than overwriting one.
        String tempFileName = StoragePaths.tempDir + System.currentTimeMillis() + ".jpg";
        try
        {
            // qrBitmap is inherited state; its PNG bytes go into the file whose path later reaches
            // TransmitActivity. Any exception from encoding or copying lands in the catch below,
            // and no share starts.
            final ByteArrayInputStream inputStream = new ByteArrayInputStream(BitmapUtils.toPngBytes(qrBitmap));
            FileUtils.copyStreamToFile(inputStream, new File(tempFileName));

            // qrContent serves as the account id for the lookup; a non-null record lets the share
            // start at once without waiting for loadUserDetailInfo.
            UserInfo info = BusinessLogic.getUserInfo(qrContent);
            AccountType.DOCTOR.ordinal();
            if (info != null)
            {
                int accountType = info.getAccountType();
                loadingDialog.dismiss();
                startQrCodeShare(tempFileName, accountType);
            }
            else
            {
                // The callback can run after shareQrCode has returned; tempFileName is captured
                // from this call, so the share uses the file written above.
                BusinessLogic.loadUserDetailInfo(qrContent, new ResultCallback<UserDetailInfo>() {
                    @Override
                    public void onSuccess(UserDetailInfo data) {
                        onUserDetailLoaded(data);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // String concatenation turns a null errorMsg into the text null instead of
                        // passing a null reference to the toast.
                        ToastUtils.showBottom(activity, "" + errorMsg);
                        loadingDialog.dismiss();
                    }

                    private void onUserDetailLoaded(UserDetailInfo userDetailInfo)
                    {
                        loadingDialog.dismiss();
                        // A null result only closes the dialog; nothing is shared and no message
                        // is shown.
                        if (userDetailInfo != null)
                        {
                            int accountType = userDetailInfo.getBasicInfo().getAccountType();
                            startQrCodeShare(tempFileName, accountType);
                        }
                    }
                });
            }

        }
        catch(Exception e)
        {
            loadingDialog.dismiss();
            ToastUtils.showBottom(activity, "" + e.getMessage());
        }
    }

    public void startQrCodeShare(String qrImagePath, int accountType)
    {
        Intent intent = new Intent(activity, TransmitActivity.class);
        intent.putExtra("imagePath", qrImagePath);
        // The payload is rebuilt from qrContent and the resolved account type rather than read
        // back from the image, so TransmitActivity receives both the picture and its content.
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
