/*
 * Shows a spinner date picker, optionally without the day column, and returns the chosen date as
 * text to a listener. The picker starts from a date string. initDatePicker normalises that string,
 * sets the picker's lower bound to January 1 of the year 120 years back, and wires both buttons.
 * The positive button formats the current selection, passes it on and dismisses. The negative
 * button only dismisses.
 */
package com.oblerio.yixin.core.component;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.date.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectDateDialog extends AlertDialog {

	private DatePicker datePicker;
	private Button positiveButton;
	private Button negativeButton;
	
	private String initialDate;
	private DateSelectListener listener;
	private String selectedYear, selectedMonth, selectedDay;
	private boolean hideDayView;
	
	public SelectDateDialog(Context context, String strDate, boolean hideDayView, DateSelectListener listener){
	    super(context, THEME_HOLO_LIGHT);
	    this.initialDate = strDate;
	    this.listener = listener;
	    this.hideDayView = hideDayView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_select_date);
		initDatePicker();
	}
	
	private void initDatePicker() {
		datePicker = (DatePicker) findViewById(R.id.dp_content);
		datePicker.setCalendarViewShown(false);
		if (hideDayView) {
			// Hiding the day column relies on the platform's internal picker layout. The code
			// descends to the first child's first child and hides that group's third child.
			ViewGroup datePickerView = (ViewGroup)datePicker.getChildAt(0);
			datePickerView = (ViewGroup)datePickerView.getChildAt(0);
			datePickerView.getChildAt(2).setVisibility(View.GONE);
		}
		// Dots become dashes. For example, a dotted year.3 input splits into the year and "3",
		// gets month "03" and day "01", and is rebuilt as year-03-01.
		if (!TextUtils.isEmpty(initialDate) && initialDate.indexOf(".") != -1) {
			initialDate = initialDate.replaceAll("\\.", "-");
		} else if (TextUtils.isEmpty(initialDate)) {
			initialDate = "";
		}
		Date date = new Date();
		String[] tmpArray = initialDate.split("-");
		if (tmpArray.length < 1) {
			return;
		}
		String year = tmpArray[0];
		String month = null, day = null;
		if (tmpArray != null && tmpArray.length >= 3) {
			month = tmpArray[1];
			day = tmpArray[2];
		} else if (tmpArray != null && tmpArray.length >= 2) {
			month = tmpArray[1];
		}
		if (month != null && month.length() < 2) {
			month = "0" + month;
		}
		if (day != null && day.length() < 2) {
			day = "" + day;
		}
		if (day == null) {
			day = "01";
		}
		if (month == null) {
			month = "01";
		}
		initialDate = year + "-" + month + "-" + day;

		// If the rebuilt string fails to parse, date keeps the current time set above, because the
		// fallback parse of an empty string also fails.
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(initialDate);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse("");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		Time time = new Time();
		time.set(date.getTime());
		// Time.month is zero-based, so the selection is stored zero-based and 1 is added only when
		// the result is formatted.
		selectedYear = String.valueOf(time.year);
		selectedMonth = String.valueOf(time.month);
		selectedDay = String.valueOf(time.monthDay);
		long minDate = getMinDate();
		datePicker.setMinDate(minDate);
		datePicker.init(time.year, time.month, time.monthDay, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				selectedYear = String.valueOf(year);
				selectedMonth = String.valueOf(monthOfYear);
				selectedDay = String.valueOf(dayOfMonth);
			}
		});
		
		positiveButton = (Button) findViewById(R.id.id_alert_dialog_positive_btn);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The output is not zero-padded. Picking the third month and day 5 gives year-3-5,
				// or year-3 when the day column is hidden.
				String date = selectedYear + "-" + (Integer.parseInt(selectedMonth) + 1) + "-" + selectedDay;
				if (hideDayView) {
					date = selectedYear + "-" + (Integer.parseInt(selectedMonth) + 1);
				}
				listener.onDateSelected(date);
				SelectDateDialog.this.dismiss();
			}
		});
		negativeButton = (Button) findViewById(R.id.id_alert_dialog_negative_btn);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SelectDateDialog.this.dismiss();
			}
		});
	}

	public interface DateSelectListener {
		void onDateSelected(String date);
	}
	
	private long getMinDate() {
		// The current time goes through DateUtils.formatMinuteString, and the first four
		// characters are read as the year. Subtracting 120 and appending -01-01 gives the minimum
		// date. A parse failure returns 0.
		String currentDateString = String.valueOf(System.currentTimeMillis());
		String dateString = DateUtils.formatMinuteString(currentDateString);
		if (!TextUtils.isEmpty(dateString)) {
			String yearString = dateString.substring(0, 4);
			yearString = String.valueOf(Integer.valueOf(yearString) - 120);
			dateString = yearString + "-01-01";
		} else {
			dateString = "-01-01";
		}
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(dateString);
		} catch (ParseException e) {
			return 0;
		}
		return date.getTime();
	}
}
