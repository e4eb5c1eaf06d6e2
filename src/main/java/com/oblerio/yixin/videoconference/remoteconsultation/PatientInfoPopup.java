/*
 * A read-only popup showing one ClassRoomPatient's name, phone, ID number, age, consult reason and
 * summary in six text views, filled in by showPatient.
 */
package com.oblerio.yixin.videoconference.remoteconsultation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.ClassRoomPatient;

public class PatientInfoPopup extends PopupWindow {

    private View contentView;
    private Activity activity;
    private TextView nameText, phoneText, idNumText, ageText, reasonText, stateText;

    public PatientInfoPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_remote_consultation_patient_info_popup, null);
        initViews();
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Width wraps the content and height is fixed by a resource. The transparent background
        // and outside touch let a tap outside close the popup.
        setHeight(activity.getResources().getDimensionPixelSize(R.dimen.common_size_200));
        setFocusable(false);
        setAnimationStyle(R.style.CustomWebViewBottomMenuPopupAnimation);

        ColorDrawable dw = new ColorDrawable(0);
        setOutsideTouchable(true);
        setBackgroundDrawable(dw);
    }

    private void initViews() {
        nameText = contentView.findViewById(R.id.tv_patient_name);
        phoneText = contentView.findViewById(R.id.tv_patient_phone);
        idNumText = contentView.findViewById(R.id.tv_patient_id_num);
        ageText = contentView.findViewById(R.id.tv_patient_age);
        reasonText = contentView.findViewById(R.id.tv_patient_consult);
        stateText = contentView.findViewById(R.id.tv_patient_state);
    }

    public void showPatient(ClassRoomPatient patient) {
        // A null patient leaves the previously shown values in place.
        if (patient == null) {
            return;
        }
        nameText.setText(patient.getUserName());
        phoneText.setText(patient.getContactMobile());
        idNumText.setText(patient.getIdentity());
        // The concatenation makes a String, so setText receives text. An int passed to setText
        // directly would be read as a resource id.
        ageText.setText("" + patient.getAge());
        reasonText.setText(patient.getReason());
        stateText.setText(patient.getSummary());
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
