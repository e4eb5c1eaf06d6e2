/*
 * Overrides the capture screen's photo-scan step so that it builds a QrCodeSendHelper from the
 * current activity and the stored account id, then shows its popup.
 */
package com.oblerio.yixin;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.YixinCaptureActivity;
import com.oblerio.yixin.setting.QrCodeSendHelper;

public class ChildCaptureActivity extends YixinCaptureActivity {
    @Override
    protected void startPhotoScan() {
        photoScanner = new QrCodeSendHelper(activity, SessionStore
                .getAccountId(activity));
        photoScanner.showPopup();
    }
}
