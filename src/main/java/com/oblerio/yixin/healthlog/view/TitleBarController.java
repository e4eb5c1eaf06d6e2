/*
 * Wraps a popup title bar found inside the given root view. The bar shows either a
 * HealthLogDatePicker or a plain title. The picker is initialized with null on construction,
 * setCalendar replaces its calendar, and showTitle hides the picker in favour of the title text.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;

import java.util.Calendar;

public class TitleBarController {
    private Activity activity;

    private View rootView;

    private HealthLogDatePicker datePicker;

    private TextView titleView;

    public TitleBarController(Activity activity, View rootView) {

        this.activity = activity;
        this.rootView = rootView;
        init();
    }

    private View findView(int resId) {
        return rootView.findViewById(resId);
    }

    private void init() {

        datePicker = (HealthLogDatePicker) findView(R.id.health_log_popup_title_bar_date_picker);
        datePicker.setCalendarAndFormat(null);
        titleView = (TextView) findView(R.id.health_log_popup_title_bar_title);
    }

    public Calendar getCalendar() {
        return datePicker.getCurrentCalendar();
    }

    public void showTitle(String title) {
        // Hiding the picker does not clear it, so getCalendar still returns its calendar after
        // showTitle.
        datePicker.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);

    }

    public void setCalendar(Calendar calendar) {
        datePicker.setCalendarAndFormat(calendar);
    }
}
