/*
 * Shows a two-item choice popup for picking a contracted or a general patient, sized to the user's
 * font-size setting. The width is chosen once, in the constructor, from FontSizeHelper. A tap on
 * an item dismisses the popup and then calls the listener stored by the matching setter, and a
 * null listener leaves just the dismissal.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.FontSizeHelper;

public class AddPatientPopupWindow extends PopupWindow {
	private Activity activity;
	private View contentView;
	
	private View contractedPatientView;
	private View.OnClickListener contractedPatientListener;
	
	private View generalPatientView;
	private View.OnClickListener generalPatientListener;
	
	public AddPatientPopupWindow(Activity activity) {
		super(activity);
		this.activity = activity;
		contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_popupwindow_add_patient, null);
		setContentView(contentView);
		// The 120 dimension is the default and stays in place when none of the font-size checks
		// below matches.
		int width = activity.getResources().getDimensionPixelSize(R.dimen.common_size_120);
        // Larger font settings map to wider popups so the item text still fits. For example, the
        // large setting selects common_size_140, and the huge setting selects common_size_160.
        if (FontSizeHelper.isDefaultFontSize()) {
        		width = activity.getResources().getDimensionPixelSize(R.dimen.common_size_120);
        } else if (FontSizeHelper.isMiddleFontSize()) {
        		width = activity.getResources().getDimensionPixelSize(R.dimen.common_size_128);
        } else if (FontSizeHelper.isLargeFontSize()) {
        		width = activity.getResources().getDimensionPixelSize(R.dimen.common_size_140);
        } else if (FontSizeHelper.isMoreLargeFontSize()) {
        		width = activity.getResources().getDimensionPixelSize(R.dimen.common_size_150);
        } else if (FontSizeHelper.isHugeFontSize()) {
        		width = activity.getResources().getDimensionPixelSize(R.dimen.common_size_160);
        }
        
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		// An empty background drawable is set so that outside touches and the back key can close
		// the popup on older Android releases.
		setBackgroundDrawable(new BitmapDrawable());
		
		// The rows are kept as plain Views, not TextViews, and are never relabelled, so they show
		// the layout's own text.
		contractedPatientView = contentView.findViewById(R.id.add_patient_chose_contracted_patient);
		generalPatientView = contentView.findViewById(R.id.add_patient_chose_general_patient);
		
		contractedPatientView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is dismissed first, so it is already closed when the caller's listener
				// runs.
				dismiss();
				if (contractedPatientListener != null) {
					contractedPatientListener.onClick(v);
				}
			}
		});
		generalPatientView.setOnClickListener(new View.OnClickListener() {
			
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
