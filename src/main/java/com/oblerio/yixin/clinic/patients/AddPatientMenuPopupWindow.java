/*
 * Shows a two-item popup menu whose items are relabelled in code as "add follow-up record" and
 * "add treatment record". A tap on either item first dismisses the popup and then forwards the tap
 * to the listener stored through the matching setter. A setter can be called at any time before
 * the tap, and while a listener is null the tap only closes the popup.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;

public class AddPatientMenuPopupWindow extends PopupWindow {
	private Activity activity;
	private View contentView;

	private TextView contractedPatientText;
	private View.OnClickListener contractedPatientListener;

	private TextView generalPatientText;
	private View.OnClickListener generalPatientListener;

	public AddPatientMenuPopupWindow(Activity activity) {
		super(activity);
		this.activity = activity;
		contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_popupwindow_add_patient, null);
		setContentView(contentView);
		setWidth(activity.getResources().getDimensionPixelSize(R.dimen.common_size_120));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		// The popup is focusable and outside-touchable, but on older Android releases it only
		// closes on an outside touch or the back key when it has a background drawable, so an
		// empty one is set.
		setBackgroundDrawable(new BitmapDrawable());

		contractedPatientText = (TextView) contentView.findViewById(R.id.add_patient_chose_contracted_patient);
		// The labels replace whatever the shared layout shows, so this menu reads differently from
		// other popups that inflate the same layout.
		contractedPatientText.setText("新增随访记录");
		generalPatientText = (TextView) contentView.findViewById(R.id.add_patient_chose_general_patient);
		generalPatientText.setText("新增诊疗记录");

		contractedPatientText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing before forwarding means the popup is already gone when the listener
				// runs, for example when it opens another screen.
				dismiss();
				if (contractedPatientListener != null) {
					contractedPatientListener.onClick(v);
				}
			}
		});
		generalPatientText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (generalPatientListener != null) {
					generalPatientListener.onClick(v);
				}
			}
		});
	}

	public void setChoseContractedPatientClickListener(View.OnClickListener listener) {
		contractedPatientListener = listener;
	}

	public void setChoseGeneralPatientClickListener(View.OnClickListener listener) {
		generalPatientListener = listener;
	}
}
