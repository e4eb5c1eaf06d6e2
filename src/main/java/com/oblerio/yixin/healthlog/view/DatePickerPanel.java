/*
 * Drives the year/month/day date display found directly in the activity's layout, so it must be
 * built after the activity's content view is set. The initial date, or today when it is null, is
 * split into the three TextViews. Tapping the root opens SelectDateDialog seeded with the current
 * date. A selection rewrites the fields and then passes the listener a zero-padded "y-MM-dd"
 * string rebuilt from the views.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.component.SelectDateDialog;
import com.oblerio.yixin.core.date.DateUtils;

public class DatePickerPanel {

    private View rootView;

    private TextView yearView;

    private TextView monthView;

    private TextView dayView;

    private String initialDate;

    private Activity activity;

    private DateSelectListener listener;

    public DatePickerPanel(Activity activity, String date, DateSelectListener listener) {
        this.activity = activity;
        this.initialDate = date;
        this.listener = listener;
        init();
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private void init() {
        rootView = findView(R.id.health_log_chart_date_picker_root_view);
        yearView = (TextView) findView(R.id.health_log_chart_date_picker_year);
        monthView = (TextView) findView(R.id.health_log_chart_date_picker_month);
        dayView = (TextView) findView(R.id.health_log_chart_date_picker_day);

        // Only null falls back to today; an empty string goes to setDate and is rejected there.
        if (initialDate == null) {
            setDate(DateUtils.getToday());
        } else {
            setDate(initialDate);
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(getDate());
            }
        });
    }

    private void setDate(String date) {
        // Empty or malformed input shows a toast and leaves the currently displayed date
        // unchanged.
        if (TextUtils.isEmpty(date)) {
            ToastUtils.showBottom(activity, "");
            return;
        }
        // Expects exactly three '-' separated parts. Integer.valueOf throws NumberFormatException
        // if the month or day is not numeric. For example, "2020-3-5" is shown as 2020 / 03 / 05.
        String[] segments = date.split("-");
        if (segments.length != 3) {
            ToastUtils.showBottom(activity, "");
            return;
        }
        yearView.setText(segments[0]);
        monthView.setText(DateUtils.padTwoDigits(Integer.valueOf(segments[1])));
        dayView.setText(DateUtils.padTwoDigits(Integer.valueOf(segments[2])));
    }

    private void showDatePicker(String date) {
        new SelectDateDialog(activity, date, false, new SelectDateDialog.DateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                setDate(date);
                if (listener != null) {
                    String mdate = getDate();
                    // The listener gets the date re-read from the views, so it is always
                    // normalized to two-digit month and day.
                    listener.onDateSelected(getDate());
                }
            }
        }).show();
    }

    /**
     * Requires the month and day views to hold integers, which holds as long as they were only
     * written by setDate.
     */
    public String getDate() {
        return yearView.getText().toString() + "-" + DateUtils.padTwoDigits(Integer.valueOf(monthView.getText().toString()))+ "-"
                + DateUtils.padTwoDigits(Integer.valueOf(dayView.getText().toString()));

    }

    public interface DateSelectListener {

        void onDateSelected(String date);
    }
}
