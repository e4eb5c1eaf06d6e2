/*
 * Shows an account's card in the QR-code pop-up, using qrContent as the key to look up the
 * account's UserInfo. Each method repeats that lookup. When no user is found, the name is empty,
 * the QR bitmap is null and the head image falls back to the group avatar. Sharing does nothing
 * and the action buttons stay hidden.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.GroupAvatars;
import com.oblerio.yixin.core.component.QrCodePopup;
import com.oblerio.yixin.core.date.QrCodeContentBuilder;
import com.oblerio.yixin.core.date.QrCodeGenerator;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.UserInfo;

/**
 * Pop-up card for account info
 */
public class AccountCard extends QrCodePopup {

    public AccountCard(Activity activity, String qrContent) {
        super(activity, qrContent);
    }

    @Override
    public String getName() {
        UserInfo info = BusinessLogic.getUserInfo(qrContent);
        return info != null ? info.getAccountName() : "";
    }

    @Override
    public Bitmap createQrBitmap() {
        UserInfo info = BusinessLogic.getUserInfo(qrContent);
        // The side length comes from the same dimension resource used for group QR images. The
        // encoded content is built from the account id and type, not from qrContent itself.
        int dimensPixelSize = activity.getResources().getDimensionPixelSize(R.dimen.activity_group_sr_code_image_width);
        Bitmap bm = null;
        if (info != null) {
            bm = QrCodeGenerator.createQrCodeBitmap(QrCodeContentBuilder.buildAccountQrContent(info.getAccountId(), info.getAccountType()), dimensPixelSize);
        }
        return bm;
    }

    @Override
    public Uri getHeadImageUri() {
        // Picks the head image in this order: the user's image URL, then a fixed default drawable
        // for public-number accounts, then the group avatar for qrContent, which also covers an
        // unknown account.
        UserInfo info = BusinessLogic.getUserInfo(qrContent);
        if (info != null) {
            if (!TextUtils.isEmpty(info.getImageUrl())) {
                return Uri.parse(info.getImageUrl());
            }
            if (info.getAccountType() == AccountType.PUBLIC_NUMBER.ordinal())
                return FrescoImageLoader.resourceToUri(R.drawable.ic_default_landingpage_mainpage);
        }
        return GroupAvatars.getHeadImageUri(qrContent);
    }

    @Override
    public void shareQrCode() {}

    @Override
    public boolean showActionButtons() {
        return false;
    }
}
