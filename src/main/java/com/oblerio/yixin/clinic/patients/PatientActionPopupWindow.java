/*
 * Holds the click listeners for two patient actions and shows a count badge. The count is the
 * stored number of transfer-signed patients. updateBadge reads it from NoEncryptCorePref on every
 * call, so the badge reflects the value stored at the time of the call.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

public class PatientActionPopupWindow extends PopupWindow {

    private Activity activity;

    private View.OnClickListener sendTransferListener;

    private View.OnClickListener applyListener;

    private TextView badgeView;

    public void setChoseSendTransferPatientClickListener(View.OnClickListener sendTransferListener) {
        this.sendTransferListener = sendTransferListener;
    }

    public void setChoseApplyClickListener(View.OnClickListener applyListener) {
        this.applyListener = applyListener;
    }

    /**
     * Shows the badge with the count when it is above zero, so 3 displays as "3". For zero or a
     * negative count it hides the badge with GONE, so the badge takes no layout space.
     */
    public void updateBadge() {
        int transferCount = NoEncryptCorePref.getInstance(activity).getTransferSignedPatientCount();
        if (transferCount > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(transferCount));
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

}
