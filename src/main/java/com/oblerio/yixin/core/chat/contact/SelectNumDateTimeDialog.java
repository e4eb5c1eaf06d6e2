/*
 * Shows a dialog for choosing a reminder type from a NumberPicker of caller-supplied labels, a
 * date from a spinner DatePicker and a 24-hour time from a TimePicker, plus an optional text
 * field. Dates cannot go before today, and the time starts at the clock reading when the pickers
 * are built; selectedDate holds year-MM-dd and selectedTime HH:mm strings. Changes update these
 * fields, recompute the time wheels' lower limits through updateMinValues and report the values
 * through the dialog-carrying onSelected, while confirm dismisses and reports them with the typed
 * text. updateMinValues reaches the TimePicker's inner NumberPickers by walking its view tree.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.CarePlanItemAlertName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectNumDateTimeDialog extends Dialog {

    public NumberPicker typePicker;
    public DatePicker datePicker;
    public TimePicker timePicker;

    private TextView titleView;
    private LinearLayout tipsLayout;
    private EditText tipsEdit;
    private Button okButton;
    private Button cancelButton;

    /**
     * Current choices as strings; initPickers sets all three before the buttons exist, so confirm
     * never reports a null date or time.
     */
    protected String selectedType;
    protected String selectedDate;
    protected String selectedTime;

    protected String[] typeOptions;


    private OnDateTimeSelectedListener listener;
    private boolean tipsEnabled = false;
    /**
     * Clock hour and minute when initPickers ran; nothing updates them later, and they serve as
     * today's time floor under the on-time type.
     */
    private int selectedHour;
    private int selectedMinute;

    /**
     * The first method fires on each type, date or time change while the dialog stays open; the
     * second fires only on confirm, after dismissal.
     */
    public interface OnDateTimeSelectedListener {

        void onSelected(SelectNumDateTimeDialog dialog, String showType, String showDate, String showTime);

        void onSelected(String showType, String showDate, String showTime, String inputText);
    }

    public SelectNumDateTimeDialog(Context context,  String[] typeOptions, boolean tipsEnabled, OnDateTimeSelectedListener listener) {
        super(context);
        this.listener = listener;
        // Must hold at least one label, since the type wheel's maximum is its length minus one.
        this.typeOptions = typeOptions;
        this.tipsEnabled = tipsEnabled;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_select_num_date_time_dialog);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.view_select_remind_type_title);
        tipsLayout = findViewById(R.id.view_remind_tips);
        tipsEdit = findViewById(R.id.editview_remind_tips);
        initPickers();

        // 根据 tipsEnabled 控制 view_remind_tips 的显隐
       updateTipsVisibility();
        // 确认
        okButton = findViewById(R.id.view_select_health_log_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text with tips on shows a toast and keeps the dialog open; otherwise the
                // dialog is dismissed before the listener is called.
                if (tipsEnabled){
                    if (!TextUtils.isEmpty(tipsEdit.getText().toString())){
                        dismiss();
                        if (listener != null) {
                            listener.onSelected(selectedType, selectedDate, selectedTime, tipsEdit.getText().toString());
                        }

                    }else {
                        ToastUtils.showBottom(getContext(),"请输入护理提醒内容");
                    }
                }else {
                    dismiss();
                    if (listener != null) {
                        listener.onSelected(selectedType, selectedDate, selectedTime, tipsEdit.getText().toString());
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
        typePicker = findViewById(R.id.view_select_remind_type);
        datePicker = findViewById(R.id.view_select_date);
        timePicker = findViewById(R.id.view_select_time);

        // Spinner mode lays the date out as NumberPicker wheels, which setPickersWidth and the
        // focus block below then act on.
        datePicker.setCalendarViewShown(false);  // 隐藏日历
        datePicker.setSpinnersShown(true);  // 显示 spinner

        // The type wheel wraps to its labels, while the date and time wheels each get a fixed
        // width.
        setPickerWrapWidth(typePicker);
        setPickersWidth(datePicker);
        setPickersWidth(timePicker);
        // Blocks focus for everything inside both pickers, so their inner fields cannot take
        // focus.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        //类型选择器
        typePicker.setDisplayedValues(typeOptions);
        typePicker.setMinValue(0);
        typePicker.setMaxValue(typeOptions.length - 1);
        typePicker.setWrapSelectorWheel(false);
        typePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedType = typeOptions[newVal];
                // Recomputed before reporting, because switching to or from the on-time type moves
                // the time floor and may shift the wheels.
                updateMinValues();
                if (listener != null) {
                    listener.onSelected(SelectNumDateTimeDialog.this,selectedType, selectedDate, selectedTime);
                }

            }
        });
        // A fresh wheel sits at 0, so the first label is the starting type.
        selectedType = typeOptions[typePicker.getValue()];
        //日期选择器
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based, hence the +1: month index 2 becomes "03", and the day is
        // padded the same way.
        selectedDate = year + "-" + DateUtils.padTwoDigits(month + 1) + "-" + DateUtils.padTwoDigits(day);

        // 时间选择器
        int hour = calendar.get(Calendar.HOUR_OF_DAY);  // 获取当前24小时格式的小时
        int minute = calendar.get(Calendar.MINUTE);     // 获取当前分钟
        selectedHour = hour;
        selectedMinute = minute;
        selectedTime = DateUtils.padTwoDigits(hour) + ":" + DateUtils.padTwoDigits(minute);
        datePicker.setCalendarViewShown(false);
        // 设置日期选择器的最小日期为当前时间之前一秒
        long currentTimeMillis = System.currentTimeMillis();
        // The floor is the current moment less one second, so today is the earliest day the
        // spinner offers.
        datePicker.setMinDate(currentTimeMillis - 1000);
        // 初始化 DatePicker
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                selectedDate = DateUtils.padTwoDigits(year) + "-" + DateUtils.padTwoDigits(monthOfYear + 1) + "-" + DateUtils.padTwoDigits(dayOfMonth);
                // The time floor is recomputed here only when a listener is present.
                if (listener != null) {
                    updateMinValues();
                    listener.onSelected(SelectNumDateTimeDialog.this,selectedType, selectedDate, selectedTime);
                }
            }
        });

        // 初始化 timePicker
        timePicker.setIs24HourView(true); // 确保时间选择器使用24小时制
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view,int hourOfDay, int minute ) {
                selectedTime = DateUtils.padTwoDigits(hourOfDay) + ":" +  DateUtils.padTwoDigits(minute);
                updateMinValues();
                if (listener != null) {
                    listener.onSelected(SelectNumDateTimeDialog.this,selectedType, selectedDate, selectedTime);
                }
            }
        });

        typePicker.getChildAt(0).setFocusable(false);
        // Applies the first floors with the starting type, today's date and the current time.
        updateMinValues(); // 更新时间选择限制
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


    // 查找 NumberPicker 子视图的方法
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        // Collects direct NumberPicker children in order and descends only into LinearLayout
        // children; the first LinearLayout holding any picker has its list returned at once, so
        // pickers from different levels are never merged. A null group gives an empty list.
        List<NumberPicker> list = new ArrayList<>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    list.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return list;
    }

    // 设置单个 NumberPicker 的宽度
    private void setPickerWidth(NumberPicker picker) {
        // Width comes from the common_size_40 dimension and height wraps; the params replace
        // whatever the layout had set.
        picker.setLayoutParams(new LinearLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.common_size_40), ViewGroup.LayoutParams.WRAP_CONTENT));

    }
    // 设置单个 NumberPicker 的宽高为自适应
    private void setPickerWrapWidth(NumberPicker picker) {
        picker.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    // 设置 DatePicker 或 TimePicker 内部所有 NumberPicker 的宽度
    private void setPickersWidth(FrameLayout framePicker) {
        // 查找并设置每个 NumberPicker 的宽度
        List<NumberPicker> pickers = findNumberPickers((ViewGroup) framePicker);
        for (NumberPicker picker : pickers) {
            setPickerWidth(picker);
        }
    }

    // 动态更新时间选择器的最小值限制
    private void updateMinValues() {

        // Index 0 is treated as the hour wheel and 1 as the minute wheel; floors change only when
        // exactly two pickers are found.
        List<NumberPicker> pickers = findNumberPickers((ViewGroup) timePicker);

        // Maps the chosen type label through CarePlanItemAlertName; only the on-time type gets a
        // floor above 0.
        CarePlanItemAlertName alertEnumByName = CarePlanItemAlertName.getAlertTypeByName(selectedType);
        if (alertEnumByName == CarePlanItemAlertName.ALERT_NAME_ONTTIME) {

            if (pickers.size() == 2) {
                for (int i = 0; i < pickers.size(); i++) {
                    // Today with the wheel still on the opening hour floors both wheels: opened at
                    // 14:25 with the wheel on 14 gives hour at least 14 and minute at least 25,
                    // and after scrolling to 15 the next call drops the minute floor to 0.
                    if (TextUtils.equals(selectedDate, DateUtils.getToday()) && selectedHour == timePicker.getCurrentHour()) {
                        if (i == 0) {
                            pickers.get(i).setMinValue(selectedHour);
                        } else if (i == 1) {
                            pickers.get(i).setMinValue(selectedMinute);
                        }
                    } else  if (TextUtils.equals(selectedDate, DateUtils.getToday())) {
                        if (i == 0) {
                            pickers.get(i).setMinValue(selectedHour);
                        } else if (i == 1) {
                            pickers.get(i).setMinValue(0);
                        }
                    } else {
                        // Any later date leaves the whole day open.
                        if (i == 0) {
                            pickers.get(i).setMinValue(0);
                        } else if (i == 1) {
                            pickers.get(i).setMinValue(0);
                        }
                    }
                }
            }

        }else {
            // Other types clear both floors, undoing any limit left by an earlier on-time choice.
            if (pickers.size() == 2) {
                for (int i = 0; i < pickers.size(); i++) {
                    if (i == 0) {
                        pickers.get(i).setMinValue(0);
                    } else if (i == 1) {
                        pickers.get(i).setMinValue(0);
                    }
                }
            }

        }
        // Raising a floor may move a wheel without a callback, so the time is read back here.
        selectedTime = DateUtils.padTwoDigits(timePicker.getCurrentHour()) + ":" + DateUtils.padTwoDigits(timePicker.getCurrentMinute());

    }

}
