/*
 * Shows a titleless dialog with three wheels for hours, minutes and seconds and reports the chosen
 * values as strings. The constructor turns each default into a list of labels from zero up to that
 * default, so every default is both the wheel's maximum and its starting position. onCreate sets
 * the layout, then wires the wheels and the buttons. Each wheel's change listener keeps a selected
 * string up to date, and the OK button closes the dialog and hands those three strings to the
 * listener.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.date.DateUtils;

public class HourMinSecPickerDialog extends Dialog {
    public interface OnTimeSelectedListener {
        public void onTimeSelected(String hour, String min, String second);
    }

    /**
     * Receives the three selected labels on OK; it may be null, in which case OK only closes the
     * dialog.
     */
    private OnTimeSelectedListener listener;

    protected NumberPicker hourPicker;
    protected NumberPicker minutePicker;
    protected NumberPicker secondPicker;

    protected String[] hourValues;
    protected String[] minuteValues;
    protected String[] secondValues;

    /**
     * Kept in step with the wheels by their change listeners and seeded in setupPickers, since a
     * wheel the user never touches fires no change event.
     */
    protected String selectedHour;
    protected String selectedMinute;
    protected String selectedSecond;

    private int initialHour;
    private int initialMinute;
    private int initialSecond;
    private Button okButton;
    private Button cancelButton;

    public HourMinSecPickerDialog(Context context, int defHour, int defMin, int defSecond, OnTimeSelectedListener listener) {
        super(context);
        this.listener = listener;
        // Index 0, 1 and 2 choose which default sizes the list; with defHour 2 the hour wheel gets
        // the labels padTwoDigits(0), padTwoDigits(1) and padTwoDigits(2).
        this.hourValues = createValues(0, defHour, defMin, defSecond);
        this.minuteValues = createValues(1, defHour, defMin, defSecond);
        this.secondValues = createValues(2, defHour, defMin, defSecond);
        this.initialHour = defHour;
        this.initialMinute = defMin;
        this.initialSecond = defSecond;

        // Window features must be requested before the content view is set, so this runs in the
        // constructor rather than in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before setupButtons, because it and setupPickers look up
        // every view by id in it.
        setContentView(R.layout.view_select_hour_min_sec);

        setupButtons();
    }

    private void setupButtons() {
        // The wheels are set up first, so the three selected strings hold their starting values
        // before any click can read them.
        setupPickers();
        okButton = (Button)findViewById(R.id.view_select_hour_min_sec_picker_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onTimeSelected(selectedHour, selectedMinute, selectedSecond);
            }
        });
        cancelButton = (Button)findViewById(R.id.view_select_hour_min_sec_picker_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupPickers() {
        this.hourPicker = (NumberPicker)findViewById(R.id.view_select_hour_min_sec_picker_hour);
        this.minutePicker = (NumberPicker)findViewById(R.id.view_select_hour_min_sec_picker_min);
        this.secondPicker = (NumberPicker)findViewById(R.id.view_select_hour_min_sec_picker_sec);

        // The wheel's value is an index into hourValues, and that index equals the hour itself
        // because the labels start at zero.
        this.hourPicker.setDisplayedValues(hourValues);
        this.hourPicker.setMinValue(0);
        this.hourPicker.setMaxValue(hourValues.length -1);
        this.hourPicker.setWrapSelectorWheel(false);
        // initialHour equals the last index, so the wheel opens on its maximum.
        this.hourPicker.setValue(this.initialHour);
        this.hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedHour = hourValues[newVal];
            }
        });
        // Seeds the result from the wheel's current value, since no change event fires for the
        // starting value.
        selectedHour = hourValues[this.hourPicker.getValue()];

        this.minutePicker.setDisplayedValues(minuteValues);
        this.minutePicker.setMinValue(0);
        this.minutePicker.setMaxValue(minuteValues.length - 1);
        this.minutePicker.setWrapSelectorWheel(false);
        this.minutePicker.setValue(this.initialMinute);
        selectedMinute = minuteValues[this.minutePicker.getValue()];
        this.minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMinute = minuteValues[newVal];
            }
        });

        this.secondPicker.setDisplayedValues(secondValues);
        this.secondPicker.setMinValue(0);
        this.secondPicker.setMaxValue(secondValues.length - 1);
        this.secondPicker.setWrapSelectorWheel(false);
        this.secondPicker.setValue(this.initialSecond);
        selectedSecond = secondValues[this.secondPicker.getValue()];
        this.secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedSecond = secondValues[newVal];
            }
        });

        // Stops the first child of each wheel, its inline text field in the framework
        // NumberPicker, from taking focus, so values change by scrolling rather than by typing.
        hourPicker.getChildAt(0).setFocusable(false);
        minutePicker.getChildAt(0).setFocusable(false);
        secondPicker.getChildAt(0).setFocusable(false);
    }

    /**
     * Builds labels 0..def for the wheel chosen by idx (0 hours, 1 minutes, 2 seconds), one label
     * per whole number via DateUtils.padTwoDigits. Any other idx returns null. A default of 0
     * yields a single label, and a default below -1 makes the array size negative and throws.
     */
    private String[] createValues(int idx, int defHour, int defMin, int defSecond) {
        String[] values = null;
        if (idx == 0) {
            int size = defHour + 1;
            values = new String[size];
            for (int i = 0; i < size; i++) {
                values[i] = DateUtils.padTwoDigits(i);
            }
        } else if (idx == 1) {
            int size = defMin  + 1;
            values = new String[size];
            for (int i = 0; i < size; i++) {
                values[i] = DateUtils.padTwoDigits(i);
            }
        } else if (idx == 2) {
            int size = defSecond + 1;
            values = new String[size];
            for (int i = 0; i < size; i++) {
                values[i] = DateUtils.padTwoDigits(i);
            }
        }

        return values;
    }
}
