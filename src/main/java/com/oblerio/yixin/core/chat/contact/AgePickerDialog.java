/*
 * Shows a dialog with a wheel of ages 1 to 150, and when OK is pressed passes the chosen age to a
 * listener as a string. The constructor fills the value table and the default age. onCreate
 * inflates the layout, binds the picker to that table, sets it to the default, and wires both
 * buttons to dismiss the dialog.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.oblerio.yixin.core.R;

public class AgePickerDialog extends Dialog
{

	protected String[] values = new String[150];

	protected NumberPicker picker;

	protected String defaultAge = "50";

	public interface AgeSelectListener
	{
		void onAgeSelected(String age);
	}

	private AgeSelectListener listener;

	private Button okButton;
	private Button cancelButton;
	private TextView titleView;

	public AgePickerDialog(Context context, String defaultAge,
	        AgeSelectListener listener)
	{
		super(context);
		this.listener = listener;
		// requestWindowFeature must come before setContentView, which only happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (!TextUtils.isEmpty(defaultAge))
		{
			this.defaultAge = defaultAge;
		}
		initValues();
	}

	/**
	 * Index i holds the text of i + 1, so values[0] is "1" and values[149] is "150".
	 */
	private void initValues()
	{
		for (int i = 1; i <= 150; i++)
		{
			values[i - 1] = String.valueOf(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_select_age);
		initViews();
	}

	private void initViews()
	{
		titleView = (TextView) findViewById(R.id.view_select_age_title);

		initPicker();

		okButton = (Button) findViewById(R.id.view_select_age_ok);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				if (listener != null)
				{
					// Picker value v maps to values[v - 1], so a wheel value of 50 yields "50".
					// The dialog is dismissed before the listener runs.
					listener.onAgeSelected(
					        values[picker.getValue() - 1]);
				}
			}
		});
		cancelButton = (Button) findViewById(R.id.view_select_age_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	private void initPicker()
	{
		picker = (NumberPicker) findViewById(
		        R.id.view_select_age_picker);
		picker.setDisplayedValues(values);
		picker.setMinValue(1);
		picker.setMaxValue(values.length);
		picker.setWrapSelectorWheel(false);
		picker.getChildAt(0).setFocusable((false));
		for (int i = 0; i < values.length; i++)
		{
			// Matches by string equality. A default outside "1".."150" leaves the picker where
			// setMinValue put it.
			if (values[i].equals(defaultAge))
			{
				picker.setValue(i + 1);
				break;
			}
		}
	}
}
