/*
 * Keeps four period tabs in an Activity's layout mutually exclusive and reports the chosen period.
 * It is a plain helper, not a View: the constructor looks the tabs up in the Activity, so the
 * Activity's content view must already contain those ids. Each tab's click handler marks only
 * itself selected and then notifies the listener with its PeriodType.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;

public class HealthLogChartPeriodSelector {

    private Activity activity;

    private View rootView;

    private TextView oneDayView, sevenDayView, thirtyDayView, ninetyDayView;

    private OnPeriodChangedListener listener;

    public HealthLogChartPeriodSelector(Activity activity, OnPeriodChangedListener listener) {

        this.activity = activity;

        // initViews runs before the listener is stored, so the initial resetSelection reports
        // nothing.
        initViews();
        
        this.listener = listener;
    }

    private View findView(int id) {
        return activity.findViewById(id);
    }

    private void initViews() {
        rootView = findView(R.id.health_log_chart_period_picker_root_view);
        oneDayView = (TextView) findView(R.id.health_log_chart_period_picker_1_day);
        sevenDayView = (TextView) findView(R.id.health_log_chart_period_picker_7_day);
        thirtyDayView = (TextView) findView(R.id.health_log_chart_period_picker_30_day);
        ninetyDayView = (TextView) findView(R.id.health_log_chart_period_picker_90_day);

        // Starts with the one-day tab selected.
        resetSelection();

        oneDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected state drives the tab's look; a tap on the tab that is already selected
                // still notifies the listener.
                oneDayView.setSelected(true);
                sevenDayView.setSelected(false);
                thirtyDayView.setSelected(false);
                ninetyDayView.setSelected(false);
                if (listener != null) {
                    listener.onPeriodChanged(PeriodType.ONE_DAY);
                }
            }
        });

        sevenDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneDayView.setSelected(false);
                sevenDayView.setSelected(true);
                thirtyDayView.setSelected(false);
                ninetyDayView.setSelected(false);
                if (listener != null) {
                    listener.onPeriodChanged(PeriodType.SENVEN_DAY);
                }
            }
        });

        thirtyDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneDayView.setSelected(false);
                sevenDayView.setSelected(false);
                thirtyDayView.setSelected(true);
                ninetyDayView.setSelected(false);
                if (listener != null) {
                    listener.onPeriodChanged(PeriodType.THIRTY_DAY);
                }
            }
        });

        ninetyDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oneDayView.setSelected(false);
                sevenDayView.setSelected(false);
                thirtyDayView.setSelected(false);
                ninetyDayView.setSelected(true);
                if (listener != null) {
                    listener.onPeriodChanged(PeriodType.NINETY_DAY);
                }
            }
        });
    }

    /**
     * Returns to the one-day tab without calling the listener, so callers must reload data for
     * that period themselves.
     */
    public void resetSelection() {
        oneDayView.setSelected(true);
        sevenDayView.setSelected(false);
        thirtyDayView.setSelected(false);
        ninetyDayView.setSelected(false);
    }

    public interface OnPeriodChangedListener {
        void onPeriodChanged(PeriodType type);
    }
    /**
     * One value per tab, each sent by that tab's click handler.
     */
    public static enum PeriodType {
        ONE_DAY,
        SENVEN_DAY,
        THIRTY_DAY,
        NINETY_DAY
    }
}
