/*
 * Compound control that shows one date from a shared Calendar between a left and a right arrow.
 * Arrow taps step the Calendar back or forward by a month when showDay is true, otherwise by a
 * day, then pass it to the listener and refresh the text. updateText writes year and month, or
 * year, month and day, and then enables the right arrow only while the shown date is not today.
 * The hosting context must be an Activity, as the constructor casts it.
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

import java.util.Calendar;

public class DatePicker extends LinearLayout implements View.OnClickListener {

    public interface OnDateChangedListener {
        void onDateChanged(Calendar calendar);
    }

    private TextView dateText;

    private View rightArrow, rightArrowLayout,
            leftArrow, leftArrowLayout;

    private Activity activity;

    private LayoutInflater inflater;

    private Calendar calendar;

    private OnDateChangedListener listener;

    /**
     * Returns rootView when set, otherwise the usual framework root.
     */
    @Override
    public View getRootView() {
        return rootView != null ? rootView : super.getRootView();
    }

    private View rootView;

    @Override
    public void onClick(View v) {
        // calendar must already hold a Calendar here; clicks change it in place.
        int id = v.getId();
        if (id == R.id.date_picker_right_arrow_layout) {
            if (showDay) {
                calendar.add(Calendar.MONTH, 1);
            } else {
                // Calendar.add carries over month ends, so stepping from the last day of a month
                // moves to the first of the next.
                int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (calendar.get(Calendar.DAY_OF_MONTH) == max) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            }

        } else if (id == R.id.date_picker_left_arrow_layout) {
            if (showDay) {
                calendar.add(Calendar.MONTH, -1);
            } else {
                // Stepping back from day 1 likewise moves to the last day of the previous month.
                int min = calendar.get(Calendar.DAY_OF_MONTH);
                if (min == 1) {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                } else {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
            }
        }

        // The listener gets the same mutable Calendar instance before the text refreshes, so
        // changes it makes show in the new text.
        if (listener != null) {
            listener.onDateChanged(calendar);
        }
        updateText();
    }

    /**
     * Returns the live instance that later arrow taps keep changing.
     */
    public Calendar getCurrentCalendar() {
        return calendar;
    }


    private boolean showDay;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.activity = (Activity) context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initView();

    }

    public void initView() {

        // Inflated without a parent, then added as the single child of this LinearLayout.
        View convertView = inflater.inflate(R.layout.view_date_picker, null);

        rightArrow = convertView.findViewById(R.id.date_picker_right_arrow);
        rightArrowLayout = convertView
                .findViewById(R.id.date_picker_right_arrow_layout);
        rightArrowLayout.setOnClickListener(this);

        leftArrow = convertView.findViewById(R.id.date_picker_left_arrow);
        leftArrowLayout = convertView
                .findViewById(R.id.date_picker_left_arrow_layout);
        leftArrowLayout.setOnClickListener(this);

        dateText = (TextView) convertView.findViewById(R.id.date_picker_text);

        addView(convertView);
    }

    public void updateText() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // When showDay is true the day is left out of the text, matching the month-sized steps.
        if (showDay) {
            dateText.setText(String.format("%d年%d月", year, month));
        } else {
            dateText.setText(String.format("%d年%d月%d日", year, month, day));
        }
        updateArrowState();
    }

    public void setOnValueChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    private void updateArrowState() {
        // Only year, month and day are compared, so any time on today's date disables forward
        // stepping; the left arrow is never changed here.
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(System.currentTimeMillis());
        int year = current.get(Calendar.YEAR);
        int month = current.get(Calendar.MONTH) + 1;
        int day = current.get(Calendar.DAY_OF_MONTH);
        int calYear = calendar.get(Calendar.YEAR);
        int calMonth = calendar.get(Calendar.MONTH) + 1;
        int calDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (year == calYear && month == calMonth && day == calDay) {
            rightArrowLayout.setEnabled(false);
            rightArrow.setBackgroundResource(R.drawable.ic_date_picker_right_arrow_disabled);
        } else {
            rightArrowLayout.setEnabled(true);
            rightArrow.setBackgroundResource(R.drawable.ic_date_picker_right_arrow_enabled);
        }
    }

}
