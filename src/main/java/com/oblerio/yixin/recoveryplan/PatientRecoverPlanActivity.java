/*
 * Shows a month calendar of the patient's accepted recovery plan alerts and lists the alerts for
 * the chosen day. selectDate is the central path: it stores yearMonth and selectedDay, clears the
 * list, and fetches plan info for the whole month, from day 01 to the month's last day. On success
 * it marks each alerted day on the calendar with its item count, records today as seen when today
 * is the chosen day, and renders that day's alerts. Tapping a calendar day reuses the cached
 * planInfo without a new request. The year-month picker and a RESULT_OK return from the record
 * screen both call selectDate again.
 */
package com.oblerio.yixin.recoveryplan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.calendarview.CalendarUtils;
import com.oblerio.yixin.common.component.calendarview.MonthDateView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SelectDateDialog;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AcceptedPlanAlert;
import com.oblerio.yixin.core.model.AcceptedPlanAlertItem;
import com.oblerio.yixin.core.model.AcceptedPlanInfo;
import com.oblerio.yixin.core.model.RecoveryPlanItemAlertType;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *　康复计划
 */
public class PatientRecoverPlanActivity extends SlideAnimActivity {

    /**
     * Displayed month as the year, a dash and the two-digit one-based month; onActivityResult and
     * markDateRead split it on "-" and subtract one to get Calendar's zero-based month back.
     */
    private String yearMonth;
    /**
     * Two-digit day of month, read back with Integer.valueOf in onActivityResult to reload the
     * same day.
     */
    private String selectedDay;

    private LoadingDialog loadingDialog;
    private LinearLayout container;
    private View noResultView;
    /**
     * Month data from the latest successful load; day taps filter it locally, and while it is null
     * showAlerts shows nothing.
     */
    private AcceptedPlanInfo planInfo;
    private TextView recordText;

    private View backBtn;
    private RelativeLayout yearMonthSelector;
    private TextView yearMonthText;
    private MonthDateView calendarView;
    private TextView selectedDateText;
    private View selectedDateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_patient_recover_plan);

        initViews();
        initCurrentMonth();

    }

    private void initViews() {

        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        backBtn = findViewById(R.id.rl_back_btn);

        container = (LinearLayout) findViewById(R.id.ll_patient_recover_plan_container);
        yearMonthSelector = (RelativeLayout) findViewById(R.id.rl_select_year_month);
        yearMonthText = (TextView) findViewById(R.id.tv_chosed_year_month);
        calendarView = (MonthDateView) findViewById(R.id.monthDateView);
        calendarView.setSelectedBGColor(getResources().getColor(R.color.bg_common_health_log_monthdateview_selected));

        selectedDateView = findViewById(R.id.rl_patient_recover_plan_selected_date_view);
        selectedDateText = (TextView) findViewById(R.id.tv_patient_recover_plan_selected_date);


        noResultView = findViewById(R.id.iv_no_result);
        recordText = (TextView) findViewById(R.id.tv_patient_recover_plan_record);

        yearMonthSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        calendarView.setDateClick(new MonthDateView.DateClickListener() {
            @Override
            public void onDateClick(int day) {


                // Built from the stored month, so it must match alert.getDate() exactly in
                // showAlerts; for example, month "Y-03" and day 7 give "Y-03-07".
                String dateString = yearMonth + "-" + DateUtils.padTwoDigits(day);
                selectedDay = DateUtils.padTwoDigits(day);

                selectedDateText.setText(dateString +
                        "  " + DateUtils.formatRelativeToToday(DateUtils.parseDayMillis(dateString)));

                // Writes only when the tapped day is today; other days are ignored there.
                markDateRead(day);
                // No network request here: the alerts come from planInfo already loaded for the
                // displayed month.
                showAlerts(dateString, planInfo);
            }
        });

        recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, PatientRecoverPlanRecordActivity.class);
                // The result is handled in onActivityResult, which does not check this request
                // code.
                startActivityForResult(intent, 100);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The record screen returns RESULT_OK only after a plan was cancelled in its detail
        // screen, so the same month and day are reloaded; subtracting one turns the stored
        // one-based month back into Calendar's zero-based month.
        if (resultCode == RESULT_OK) {
            selectDate(Integer.parseInt(yearMonth.split("-")[0]), Integer.parseInt(yearMonth.split("-")[1]) - 1, Integer.valueOf(selectedDay));
        }
    }

    private void initCurrentMonth() {
        // Calendar.MONTH is zero-based, so the label adds one while selectDate receives the raw
        // value.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);

        yearMonthText.setText(year + "." + DateUtils.padTwoDigits(month + 1));
        selectDate(year, month, day);
    }


    private void selectDate(final int year, final int month, final int day) {
        // Only year and month are checked; day is passed on unvalidated.
        if (year <= 0 || month < 0) {
            ToastUtils.showBottom(mActivity, "参数异常");
            return;
        }

        // Stays visible until onSuccess or onFail dismisses it.
        loadingDialog.show();

        // Stored before the request so day taps and onActivityResult already work against the new
        // month.
        this.yearMonth = year + "-" + DateUtils.padTwoDigits(month + 1);
        this.selectedDay = DateUtils.padTwoDigits(day);

        noResultView.setVisibility(View.GONE);
        // Clears the previous month's rows at once, so they are not shown while the request runs.
        container.removeAllViews();

        calendarView.setSelectedDate(year, month, day);
        // Appended unpadded as the last day of the request range, so one request covers the whole
        // month.
        int days = CalendarUtils.getDaysInMonth(year, month);

        BusinessLogic.getAcceptedPlanInfo(year + "-" + DateUtils.padTwoDigits(month + 1) + "-01",
                year + "-" + DateUtils.padTwoDigits(month + 1) + "-" + days, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        onLoaded((AcceptedPlanInfo) result);
                    }

                    // Helper inside the callback; onSuccess casts the result to AcceptedPlanInfo
                    // before calling it.
                    public void onLoaded(AcceptedPlanInfo info) {
                        loadingDialog.dismiss();

                        planInfo = info;

                        String dateString = yearMonth + "-" + DateUtils.padTwoDigits(day);

                        selectedDateText.setText(dateString
                                + "  " + DateUtils.formatRelativeToToday(DateUtils.parseDayMillis(dateString)));

                        // Replaces the previous month's marks with this month's counts.
                        markDatesWithAlerts();
                        // 如果是今日，且通过日期选择，选到了今日，则认为已读
                        markDateRead(day);

                        showAlerts(year + "-" + DateUtils.padTwoDigits(month + 1) + "-"
                                + DateUtils.padTwoDigits(day), planInfo);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        loadingDialog.dismiss();

                        // Shows the server message, or a generic network-error text when it is
                        // empty; planInfo keeps its previous value and the list stays cleared.
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "网络异常，请稍后再试" : msg);
                    }
                });
    }

    /**
     * Clears all marks first, so a month with no info or no alerts ends up unmarked. Builds a map
     * from day of month to item count, e.g. an alert dated "Y-03-07" with three items becomes key
     * 7 with value "3"; a later alert on the same day overwrites an earlier one.
     */
    private void markDatesWithAlerts() {
        calendarView.setThingsWithMark(null, true);

        if (planInfo == null) {
            return;
        }

        List<AcceptedPlanAlert> alerts = planInfo.getAlerts();

        if (alerts == null || alerts.isEmpty()) {
            return;
        }

        Map<Integer, String> things = new HashMap<Integer, String>();

        for (AcceptedPlanAlert alert : alerts) {
            String day = alert.getDate().split("-")[2];

            if (day.startsWith("0")) { // 日期以"0"开头
                day = day.substring(day.indexOf("0") + 1); // 不显示日期为"0"开头
            }

            int count = alert.getItemInstList().size();

            things.put(Integer.parseInt(day), count + "");
        }

        calendarView.setThingsWithMark(things, true);
    }

    /**
     * Compares today's year, zero-based month and day with the displayed month and the given day;
     * only when all three match does it save the "yearMonth-dd" string through
     * setPatientRecoverPlanTodayFlag.
     */
    private void markDateRead(int day) {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);
        int curDay = calendar.get(Calendar.DATE);

        int currentyear = Integer.parseInt(yearMonth.split("-")[0]);
        int currentmonth = Integer.parseInt(yearMonth.split("-")[1]) - 1;

        if (curYear == currentyear && curMonth == currentmonth && curDay == day) {
            NoEncryptCorePref prefs = NoEncryptCorePref.getInstance(mActivity);
            prefs.setPatientRecoverPlanTodayFlag(yearMonth + "-" + DateUtils.padTwoDigits(day));
        }
    }

    private void showAlerts(String date, AcceptedPlanInfo planInfo) {
        // With no date or no planInfo the list is left empty and neither the list nor the empty
        // view is switched on.
        container.removeAllViews();

        if (TextUtils.isEmpty(date) || planInfo == null) {
            return;
        }

        // Keys are plan ids as strings; each value is passed to addPlanNameView as the doctor's
        // name.
        Map<String, String> creators = planInfo.getPlanCreatorInfo();
        Set<String> creatorIds = creators.keySet();

        List<AcceptedPlanAlert> alerts = planInfo.getAlerts();
        List<AcceptedPlanAlertItem> items = null;

        if (alerts != null && !alerts.isEmpty()) {
            // The loop does not stop at the first match, so when two alerts share the date the
            // last one's items are shown.
            for (AcceptedPlanAlert alert : alerts) {
                if (date.equals(alert.getDate())) {
                    items = alert.getItemInstList();
                }
            }
        }

        if (items == null || items.isEmpty()) {
            showEmptyView();
            return;
        }

        showListView();

        // A plan-name header precedes the first item and any item whose plan id differs from the
        // previous item's, but only if that id is a key in creators. For example, plan ids [5, 5,
        // 8] give a header, two items, a header, then one item.
        for (int i = 0; i < items.size(); i++) {
            AcceptedPlanAlertItem item = items.get(i);

            for (String id : creatorIds) {
                if (id.equals(String.valueOf(item.getPlanId())) && i == 0) {
                    String name = item.getPlanName();
                    addPlanNameView(creators.get(id), name);
                }

                if (id.equals(String.valueOf(item.getPlanId()))) {
                    if (i - 1 >= 0 && !id.equals(items.get(i - 1).getPlanId() + "")) {
                        String name = item.getPlanName();
                        addPlanNameView(creators.get(id), name);
                    }
                }
            }

            addAlertItemView(date, item);
        }


    }

    /**
     * Inflates one header row whose doctor label reads "医生" + doc + "：".
     */
    private void addPlanNameView(String doc, String name) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_patient_recover_plan_plan_name, null);

        TextView docText = (TextView) view.findViewById(R.id.tv_patient_recover_plan_doc_name);
        TextView nameText = (TextView) view.findViewById(R.id.tv_patient_recover_plan_plan_name);

        docText.setText("医生" + doc + "：");
        nameText.setText(name);

        container.addView(view);
    }

    /**
     * Icon and name come from the alert type lookup; the time field shows the date string rather
     * than a clock time.
     */
    private void addAlertItemView(String date, AcceptedPlanAlertItem item) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_patient_recover_plan_item_content, null);

        ImageView alertTypeIcon = (ImageView) view.findViewById(R.id.iv_patient_recover_plan_item_content_alert_type);
        TextView alertName = (TextView) view.findViewById(R.id.tv_patient_recover_plan_item_content_alert_name);
        TextView alertTime = (TextView) view.findViewById(R.id.tv_patient_recover_plan_item_content_alert_time);
        TextView alertContent = (TextView) view.findViewById(R.id.tv_patient_recover_plan_item_content_alert_content);

        alertTypeIcon.setImageResource(RecoveryPlanItemAlertType.getAlertTypeByValue(item.getAlertType()).getPressedResId());
        alertName.setText(RecoveryPlanItemAlertType.getAlertTypeByValue(item.getAlertType()).getName());
        alertTime.setText(date);
        alertContent.setText(item.getAlertContent());

        container.addView(view);
    }

    /**
     * The empty view and the list container are always shown one at a time.
     */
    private void showEmptyView() {
        noResultView.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    private void showListView() {
        noResultView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String data) {
        super.onActionArrived(action, data);
    }


    /**
     * 选择日期
     */
    private void showDatePicker() {
        // The picker opens on today; the listener expects a date made of at least three
        // "-"-separated parts.
        SelectDateDialog dialog = new SelectDateDialog(this, DateUtils.getToday(), false, new SelectDateDialog.DateSelectListener() {
            @Override
            public void onDateSelected(String date) {
                // Fewer than three parts means no full date was picked, so nothing reloads.
                if (date.split("-").length < 3) {
                    ToastUtils.showBottom(mActivity, "请选择日期");
                    return;
                }

                // The label is updated before the reload and pads the month, e.g. "Y-3-7" shows
                // "Y.03".
                yearMonthText.setText(date.split("-")[0] + "." + DateUtils.padTwoDigits(Integer.valueOf(date.split("-")[1])));

                if (!TextUtils.isEmpty(date)) {
                    // Subtracts one to pass a zero-based month, as initCurrentMonth does.
                    selectDate(Integer.parseInt(date.split("-")[0]), Integer.valueOf(date.split("-")[1]) - 1, Integer.valueOf(date.split("-")[2]));
                }
            }
        });
        dialog.show();
    }


}
