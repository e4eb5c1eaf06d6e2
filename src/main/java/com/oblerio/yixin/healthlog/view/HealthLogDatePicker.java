/*
 * Shows a date and time from a Calendar as separate year, month, day, hour, minute and second
 * fields, and lets the user change only the time. setCalendarAndFormat supplies the Calendar and
 * fills the fields; tapping the time area opens HourMinSecPickerDialog, whose result setTime
 * writes into both the fields and the Calendar. getCurrentCalendar then returns the edited
 * instance. The hosting context must be an Activity, on which the dialog is built.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.date.DateUtils;

import java.util.Calendar;

public class HealthLogDatePicker extends LinearLayout implements View.OnClickListener {

    private TextView yearView, monthView,
            dayView, hourView, minuteView,
            secondView;

    private View timeLayout;

    private Activity activity;

    private LayoutInflater inflater;

    private Calendar calendar;

    private OnTimeChangedListener listener;

    /**
     * Holds the most recently opened dialog.
     */
    HourMinSecPickerDialog timePickerDialog = null;

    @Override
    public View getRootView() {
        return rootView != null ? rootView : super.getRootView();
    }

    private View rootView;

    public HealthLogDatePicker(Context context) {
        this(context, null);
    }

    public HealthLogDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The cast throws ClassCastException for a context that is not an Activity.
        this.activity = (Activity) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initView();
    }

    public void initView() {

        View convertView = inflater.inflate(R.layout.view_health_log_date_picker, null);
        yearView = (TextView) convertView.findViewById(R.id.health_log_date_picker_year);
        monthView = (TextView) convertView.findViewById(R.id.health_log_date_picker_month);
        dayView = (TextView) convertView.findViewById(R.id.health_log_date_picker_day);
        hourView = (TextView) convertView.findViewById(R.id.health_log_date_picker_hour);
        minuteView = (TextView) convertView.findViewById(R.id.health_log_date_picker_minute);
        secondView = (TextView) convertView.findViewById(R.id.health_log_date_picker_second);
        timeLayout = convertView.findViewById(R.id.health_log_date_picker_hour_minute_second_layout);
        timeLayout.setOnClickListener(this);

        addView(convertView);
    }

    /**
     * Must be called before any display update or time edit, as those read calendar. A null
     * argument means the current time; a given Calendar is kept by reference, so later time edits
     * change the caller's object.
     */
    public void setCalendarAndFormat(Calendar cal) {
        if (null == cal) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            updateDisplay();
        } else {
            calendar = cal;
            updateDisplay();
        }
    }

    public void updateDisplay() {
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1; date fields are plain numbers while time
        // fields go through padTwoDigits.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        yearView.setText(String.valueOf(year));
        monthView.setText(String.valueOf(month));
        dayView.setText(String.valueOf(day));
        hourView.setText(DateUtils.padTwoDigits(hour));
        minuteView.setText(DateUtils.padTwoDigits(minute));
        secondView.setText(DateUtils.padTwoDigits(second));
    }

    private void setTime(int hour, int minute, int second) {
        hourView.setText(DateUtils.padTwoDigits(hour));
        minuteView.setText(DateUtils.padTwoDigits(minute));
        secondView.setText(DateUtils.padTwoDigits(second));
        // HOUR_OF_DAY takes 0–23, so 14 means 2 pm; the date fields and milliseconds stay as they
        // were.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
    }

    public void setOnValueChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Only the time area has this listener, so the date part cannot be edited here.
        if (id == R.id.health_log_date_picker_hour_minute_second_layout) {
            showTimePicker();
        }

    }

    public Calendar getCurrentCalendar() {
        return calendar;
    }

    public interface OnTimeChangedListener {

    }

    private void showTimePicker() {

        // The dialog starts at the current wall-clock time, not at the time held in calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // Each value passes through padTwoDigits and is parsed back to an int before reaching the
        // dialog.
        timePickerDialog = new HourMinSecPickerDialog(activity,
                Integer.valueOf(DateUtils.padTwoDigits(hour)), Integer.valueOf(DateUtils.padTwoDigits(minute)),
                Integer.valueOf(DateUtils.padTwoDigits(second)),
                new HourMinSecPickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String hour, String minute, String second) {
                // The dialog reports strings; Integer.valueOf throws NumberFormatException if one
                // is not a decimal number.
                setTime(Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second));
            }
        });
        timePickerDialog.show();
    }
}
