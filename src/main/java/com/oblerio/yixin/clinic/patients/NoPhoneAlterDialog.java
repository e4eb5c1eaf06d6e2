/*
 * Shows a dialog that asks why a contracted patient has no phone number, with four reason
 * checkboxes that act as a single choice. The caller passes the "fill in phone" and "commit"
 * listeners to the constructor, and onCreate wires them to the two buttons. After a commit, the
 * caller can query hasSelectedReason and getSelectedReason. Those queries read the checkboxes
 * found in onCreate, so they only work once the dialog has been shown.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.oblerio.yixin.R;

public class NoPhoneAlterDialog extends Dialog {

	private View.OnClickListener fillPhoneListener;

	private View.OnClickListener commitListener;

	/**
	 * The listeners are only stored here. They are attached in initViews when the dialog is
	 * created, and a null listener leaves its button inactive.
	 */
	public NoPhoneAlterDialog(Context context,
			View.OnClickListener fillPhoneListener, View.OnClickListener commitListener) {
		super(context, R.style.CustomDialog);
		this.fillPhoneListener = fillPhoneListener;
		this.commitListener = commitListener;
	}

	// checkbox1
	private CheckBox reasonCheckBox1;
	// checkbox2
	private CheckBox reasonCheckBox2;
	// checkbox3
	private CheckBox reasonCheckBox3;
	// checkbox4
	private CheckBox reasonCheckBox4;
	// 去完善手机号
	private TextView fillPhoneButton;
	// 完成备注,并提交
	private TextView commitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_add_contract_patient_no_phone_alter_dialog);
		initViews();
		// A cancel by back press or outside touch closes the dialog without calling either
		// listener.
		setCancelable(true);
	}

	private void initViews() {
		reasonCheckBox1 = (CheckBox) findViewById(R.id.view_add_contract_patient_no_phone_alter_dialog_checkbox_1);
		reasonCheckBox2 = (CheckBox) findViewById(R.id.view_add_contract_patient_no_phone_alter_dialog_checkbox_2);
		reasonCheckBox3 = (CheckBox) findViewById(R.id.view_add_contract_patient_no_phone_alter_dialog_checkbox_3);
		reasonCheckBox4 = (CheckBox) findViewById(R.id.view_add_contract_patient_no_phone_alter_dialog_checkbox_4);
		fillPhoneButton = (TextView) findViewById(R.id.view_add_contract_patient_no_phone_alter_dialog_btn_fill_phone);
		commitButton = (TextView) findViewById(R.id.view_add_contract_patient_no_phone_alter_dialog_btn_commit);
		fillPhoneButton.setOnClickListener(fillPhoneListener);
		commitButton.setOnClickListener(commitListener);

		// Checking any box unchecks the other three. Unchecking fires those boxes' listeners with
		// isChecked false, which do nothing, so there is no cascade. A box can also be unchecked
		// by tapping it again, so zero boxes may end up checked.
		reasonCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					reasonCheckBox2.setChecked(false);
					reasonCheckBox3.setChecked(false);
					reasonCheckBox4.setChecked(false);
				}
			}
		});
		reasonCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					reasonCheckBox1.setChecked(false);
					reasonCheckBox3.setChecked(false);
					reasonCheckBox4.setChecked(false);
				} 
			}
		});
		reasonCheckBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					reasonCheckBox1.setChecked(false);
					reasonCheckBox2.setChecked(false);
					reasonCheckBox4.setChecked(false);
				} 
			}
		});
		reasonCheckBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					reasonCheckBox1.setChecked(false);
					reasonCheckBox2.setChecked(false);
					reasonCheckBox3.setChecked(false);
				}
			}
		});
	}

	/**
	 * This returns true as soon as any of the four boxes is checked.
	 */
	public boolean hasSelectedReason() {
		return reasonCheckBox1.isChecked() || reasonCheckBox2.isChecked()
				|| reasonCheckBox3.isChecked() || reasonCheckBox4.isChecked();
	}

	/**
	 * This returns the string for the first checked box in the order 1 to 4, though the listeners
	 * allow at most one to be checked.
	 */
	public String getSelectedReason() {
		if (reasonCheckBox1.isChecked()) {
			return getContext().getString(R.string.add_contract_patient_no_phone_alter_dialog_reason_1);
		}
		if (reasonCheckBox2.isChecked()) {
			return getContext().getString(R.string.add_contract_patient_no_phone_alter_dialog_reason_2);
		}
		if (reasonCheckBox3.isChecked()) {
			return getContext().getString(R.string.add_contract_patient_no_phone_alter_dialog_reason_3);
		}
		if (reasonCheckBox4.isChecked()) {
			return getContext().getString(R.string.add_contract_patient_no_phone_alter_dialog_reason_4);
		}

		// With nothing checked, this falls back to reason 4's text. The result alone therefore
		// can't tell "reason 4" from "no reason", so callers must check hasSelectedReason first.
		return getContext().getString(R.string.add_contract_patient_no_phone_alter_dialog_reason_4);
	}
}
