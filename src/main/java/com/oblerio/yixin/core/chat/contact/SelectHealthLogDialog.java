/*
 * Shows a dialog with NumberPicker wheels for a type, a start and an end, each filled from a
 * caller-supplied string array, plus an optional text field. Each wheel change stores the chosen
 * string in a field and reports all three current values through the listener's dialog-carrying
 * onSelected, while the dialog stays open. The confirm button closes the dialog and reports them
 * once more, with the typed text, through the four-string onSelected. The views exist only after
 * onCreate, which runs on the first show, so setTitle, setOkButtonText and setSelection must come
 * after that.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;

public class SelectHealthLogDialog extends Dialog {

    protected NumberPicker typePicker;
    protected NumberPicker startPicker;
    protected NumberPicker endPicker;
    private TextView titleView;
    private LinearLayout tipsLayout;
    private EditText tipsEdit;
    private Button okButton;
    private Button cancelButton;
    /**
     * Current choices, each an element of the matching options array; selectedType stays null when
     * pickerVisible is false, because only the type wheel's own setup and setSelection assign it.
     */
    protected String selectedType;
    protected String selectedStart;
    protected String selectedEnd;
    /**
     * Wheel labels; each array used must hold at least one entry, since a wheel's maximum is its
     * length minus one and the first value is read at index 0.
     */
    protected String[] typeOptions;
    protected String[] startOptions;
    protected String[] endOptions;
    private OnHealthLogSelectedListener listener;
    /**
     * tipsEnabled shows the text field and makes confirm require non-empty text; pickerVisible
     * shows the type wheel and is the only path that wires it.
     */
    private boolean tipsEnabled = false;
    private boolean pickerVisible = true;

    /**
     * The first method fires on every wheel change while the dialog stays open; the second fires
     * only from the confirm button, after the dialog has been dismissed.
     */
    public interface OnHealthLogSelectedListener {

        void onSelected(SelectHealthLogDialog dialog, String showType, String start, String end);

        void onSelected(String showType, String start, String end, String inputText);
    }

    public SelectHealthLogDialog(Context context,String[] typeOptions, String[] startOptions,
                                 String[] endOptions, boolean tipsEnabled,  boolean pickerVisible,  OnHealthLogSelectedListener listener) {
        super(context);
        this.listener = listener;
        this.typeOptions = typeOptions;
        this.startOptions = startOptions;
        this.endOptions = endOptions;
        this.tipsEnabled = tipsEnabled;
        this.pickerVisible = pickerVisible;
        // Must happen before any content is set, which onCreate does later; the visible title
        // comes from the layout's own title view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_health_log);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.view_select_health_log_title);
        tipsLayout = findViewById(R.id.view_remind_tips);
        tipsEdit = findViewById(R.id.editview_remind_tips);
        // Pickers are set up before the buttons, so the selected fields already hold initial
        // values before any click can report them.
        initPickers();

        // 根据 tipsEnabled 控制 view_remind_tips 的显隐
       updateTipsVisibility();
       updateTypePickerVisibility() ;

        // 确认
        okButton = findViewById(R.id.view_select_health_log_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With tips on, empty text shows a toast and leaves the dialog open; in every
                // other case the dialog is dismissed first and the listener then gets the field's
                // text, which for a hidden field is whatever it holds.
                if (tipsEnabled){
                    if (!TextUtils.isEmpty(tipsEdit.getText().toString())){
                        dismiss();
                        if (listener != null) {
                            listener.onSelected(selectedType, selectedStart, selectedEnd, tipsEdit.getText().toString());
                        }

                    }else {
                        ToastUtils.showBottom(getContext(),"请输入提醒内容");
                    }
                }else {
                    dismiss();
                    if (listener != null) {
                        listener.onSelected(selectedType, selectedStart, selectedEnd, tipsEdit.getText().toString());
                    }
                }

            }
        });

        // 取消
        cancelButton = findViewById(R.id.view_select_health_log_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initPickers() {
        typePicker = findViewById(R.id.view_select_health_log_type_picker);
        startPicker = findViewById(R.id.view_select_health_log_start_picker);
        endPicker = findViewById(R.id.view_select_health_log_end_picker);

        if (pickerVisible){
            //记录选择器
            typePicker.setDisplayedValues(typeOptions);
            typePicker.setMinValue(0);
            typePicker.setMaxValue(typeOptions.length - 1);
            typePicker.setWrapSelectorWheel(false);
            typePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    selectedType = typeOptions[newVal];
                    if (listener != null) {
                        listener.onSelected(SelectHealthLogDialog.this,selectedType, selectedStart, selectedEnd);
                    }

                }
            });
            // Seeds the type from the wheel's current value, 0 on a fresh wheel, so the first
            // option counts as chosen before any scroll.
            selectedType = typeOptions[typePicker.getValue()];
        }


        //开始选择器
        startPicker.setDisplayedValues(startOptions);
        startPicker.setMinValue(0);
        startPicker.setMaxValue(startOptions.length - 1);
        startPicker.setWrapSelectorWheel(false);
        selectedStart = startOptions[startPicker.getValue()];
        startPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedStart = startOptions[newVal];
                if (listener != null) {
                    listener.onSelected(SelectHealthLogDialog.this,selectedType, selectedStart, selectedEnd);
                }
                // The subclass hook runs after the listener has already been told about the new
                // value.
                onPickerChanged(picker, newVal);
            }
        });

        //结束选择器
        endPicker.setDisplayedValues(endOptions);
        endPicker.setMinValue(0);
        endPicker.setMaxValue(endOptions.length - 1);
        endPicker.setWrapSelectorWheel(false);
        selectedEnd = endOptions[endPicker.getValue()];
        endPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedEnd = endOptions[newVal];
                if (listener != null) {
                    listener.onSelected(SelectHealthLogDialog.this,selectedType, selectedStart, selectedEnd);
                }
                onPickerChanged(picker, newVal);
            }
        });

        // Keeps each wheel's first child from taking focus, so values change by scrolling rather
        // than by typing; the type wheel is inflated and handled here even when hidden.
        typePicker.getChildAt(0).setFocusable(false);
        startPicker.getChildAt(0).setFocusable(false);
        endPicker.getChildAt(0).setFocusable(false);
    }

    /**
     * Empty hook, called after a start or end change has been stored and reported; subclasses can
     * override it and use the protected wheels and fields.
     */
    protected void onPickerChanged(NumberPicker picker, int newVal) {

    }

    public String getSelectedType() {
        return selectedType;
    }
    public String getSelectedStart() {
        return selectedStart;
    }
    public String getSelectedEnd() {
        return selectedEnd;
    }
    /**
     * Overloads Dialog.setTitle for String arguments and writes into the layout's title view,
     * which is null until onCreate has run.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
    public void setOkButtonText(String text) {
        okButton.setText(text);
    }

    private void updateTipsVisibility() {
        if (tipsEnabled){
            tipsLayout.setVisibility(View.VISIBLE);
        }else {
            tipsLayout.setVisibility(View.GONE);
        }

    }

    private void updateTypePickerVisibility() {
        if (!pickerVisible){
            typePicker.setVisibility(View.GONE);
        }else {
            typePicker.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Sets default values for the pickers programmatically.
     *
     * @param typeIndex        The index for type picker
     * @param startTimeIndex   The index for start picker
     * @param endTimeIndex     The index for end picker
     */
    public void setSelection(int typeIndex, int startTimeIndex, int endTimeIndex) {
        // setValue clamps out-of-range indices into 0..length-1 and does not invoke the change
        // listeners, so the fields are re-read from the wheels here and nothing is reported;
        // startTimeIndex 9 on three options lands on index 2. Any exception, such as a call before
        // the views exist, is printed and swallowed.
        try {
            if (pickerVisible){
                typePicker.setValue(typeIndex);
            }
            startPicker.setValue(startTimeIndex);
            endPicker.setValue(endTimeIndex);

            if (pickerVisible){
                selectedType = typeOptions[typePicker.getValue()];
            }
            selectedStart = startOptions[startPicker.getValue()];
            selectedEnd = endOptions[endPicker.getValue()];
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
