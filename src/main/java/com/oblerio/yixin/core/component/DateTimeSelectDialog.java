/*
 * A dialog with a spinner-style date picker and a 24-hour time picker that keeps the chosen value
 * as padded strings, year-MM-dd and HH:mm. initPickers seeds both strings from the current clock
 * and forbids past dates. It also wires change listeners that rebuild the strings and report each
 * change to the DateTimeSelectListener. updateMinValues walks the time picker's inner
 * NumberPickers to raise the minimum hour and minute while the chosen date is today. Confirm
 * dismisses and passes the last strings to onConfirm; cancel only dismisses.
 */
package com.oblerio.yixin.core.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.date.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimeSelectDialog extends Dialog {
    private DateTimeSelectListener listener;
    private Button confirmButton;
    private Button cancelButton;
    public DatePicker datePicker;
    public TimePicker timePicker;
    /**
     * Kept current by the picker listeners; onConfirm receives whatever these hold when the button
     * is pressed.
     */
    protected String date;
    protected String time;
    /**
     * Hour and minute captured when the pickers were built. They are never updated afterwards and
     * act as the floor for today's time.
     */
    private int hour;
    private int minute;

    public interface DateTimeSelectListener {
        void onConfirm(String date, String time);

        void onDateTimeChanged(DateTimeSelectDialog instance, String date, String time);
    }

    public DateTimeSelectDialog(Context context, DateTimeSelectListener listener) {
        super(context);
        this.listener = listener;
        // Requesting the window feature must come before the content view is set, which happens
        // later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_date_time_dialog);
        initViews();
    }

    private void initViews() {
        initPickers();
        confirmButton = (Button) findViewById(R.id.view_select_health_log_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reports; with a null listener, confirm behaves like
                // cancel.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(date, time);
                }
            }
        });

        cancelButton = (Button) findViewById(R.id.view_select_health_log_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initPickers() {
        datePicker = (DatePicker) findViewById(R.id.view_select_date);
        timePicker = (TimePicker) findViewById(R.id.view_select_time);

        datePicker.setCalendarViewShown(false);
        datePicker.setSpinnersShown(true);

        setPickerLayouts(datePicker);
        setPickerLayouts(timePicker);

        // Blocking descendant focus keeps the spinners' text fields from taking focus and bringing
        // up the keyboard.
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        final Calendar calendar = Calendar.getInstance();
        // initial date value
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, hence month + 1. For example, year Y, MONTH 2 and day 5
        // give Y-03-05.
        date = String.valueOf(year) + "-" + DateUtils.padTwoDigits(month + 1) + "-" + DateUtils.padTwoDigits(dayOfMonth);
        // initial time value
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        this.hour = hourOfDay;
        this.minute = minute;
        time = DateUtils.padTwoDigits(hourOfDay) + ":" + DateUtils.padTwoDigits(minute);

        datePicker.setCalendarViewShown(false);
        // The minimum sits one second before now, so today stays the earliest selectable day and
        // earlier days cannot be reached.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        // Initialize date picker
        datePicker.init(year, month, dayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker dp, int year, int month, int dayOfMonth) {
                // Uses the same padded layout as the initial value. updateMinValues compares this
                // string with DateUtils.getToday().
                date = DateUtils.padTwoDigits(year) + "-" + DateUtils.padTwoDigits(month + 1) + "-" + DateUtils.padTwoDigits(dayOfMonth);
                // Minimums are refreshed and the time is re-read only when a listener is set;
                // without one, only the date string changes.
                if (listener != null) {
                    updateMinValues();
                    // Reads the pickers again because updateMinValues may have raised a minimum,
                    // and NumberPicker moves its value up to a raised minimum.
                    time = DateUtils.padTwoDigits(timePicker.getCurrentHour().intValue()) + ":"
                            + DateUtils.padTwoDigits(timePicker.getCurrentMinute().intValue());
                    listener.onDateTimeChanged(DateTimeSelectDialog.this, date, time);
                }
            }
        });
        // Initialize time picker
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                // Minimums are refreshed before the time string is rebuilt, because the minute
                // floor depends on the picker's current hour.
                updateMinValues();
                time = DateUtils.padTwoDigits(hour) + ":" + DateUtils.padTwoDigits(minute);
                if (listener != null) {
                    listener.onDateTimeChanged(DateTimeSelectDialog.this, date, time);
                }
            }
        });

        // Applies today's floor once at startup, since the seeded date is today.
        updateMinValues();
    }

    /**
     * Depth-first search for NumberPickers that descends only into LinearLayout children. The
     * first LinearLayout that yields any pickers wins, and its list is returned at once,
     * discarding pickers gathered earlier at this level. For example, a FrameLayout holding one
     * LinearLayout with hour and minute spinners returns just those two. A null group gives an
     * empty list.
     */
    private List<NumberPicker> findNumberPickers(final ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0)
                        return result;
                }
            }
        }
        return npList;
    }

    /**
     * Fixes the spinner width to the common_size_40 dimension and lets the height wrap its
     * content. The LinearLayout params assume the spinner's parent is a LinearLayout.
     */
    private void setPickerLayout(NumberPicker picker) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getContext().getResources().getDimensionPixelSize(R.dimen.common_size_40),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        picker.setLayoutParams(params);
    }

    private void setPickerLayouts(FrameLayout fLayout) {
        List<NumberPicker> npList = findNumberPickers((ViewGroup) fLayout);
        for (NumberPicker item : npList) {
            setPickerLayout(item);
        }
    }

    /**
     * Acts only when exactly two NumberPickers are found, treating index 0 as hour and index 1 as
     * minute. Suppose the dialog opened at 14:30. With today's date and the hour still 14, the
     * minimums are 14 and 30; with the hour moved to 15, they are 14 and 0. Any other date gives 0
     * and 0.
     */
    private void updateMinValues() {
        List<NumberPicker> numberPickers = findNumberPickers((ViewGroup) timePicker);
        if (numberPickers.size() == 2) {
            for (int i = 0; i < numberPickers.size(); i++) {

                if (TextUtils.equals(date, DateUtils.getToday())
                        && hour == timePicker.getCurrentHour().intValue()) {
                    if (i == 0) {
                        numberPickers.get(i).setMinValue(hour);
                    } else if (i == 1) {
                        numberPickers.get(i).setMinValue(minute);
                    }
                } else if (TextUtils.equals(date, DateUtils.getToday())) {
                    if (i == 0) {
                        numberPickers.get(i).setMinValue(hour);
                    } else if (i == 1) {
                        numberPickers.get(i).setMinValue(0);
                    }
                } else {
                    if (i == 0) {
                        numberPickers.get(i).setMinValue(0);
                    } else if (i == 1) {
                        numberPickers.get(i).setMinValue(0);
                    }
                }

            }
        }
    }
}
