/*
 * Shows a month calendar for one care plan item and lets the plan's creator check in for a day.
 * onCreate reads the intent extras, binds the views, then syncs the confirmed dates from the
 * server and marks the current month. Picking a month in the gallery reloads the confirmed days
 * for that month from BusinessLogic. Tapping a day goes through canCheckIn, then a confirm dialog,
 * then submitConfirm. selectedDate ("yyyy-MM"), confirmedDays and daysThingMap are shared by all
 * of these steps and must describe the same month.
 */
package com.oblerio.yixin.recoveryplan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.calendarview.MonthDateView;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.CarePlanConfirmDate;
import com.oblerio.yixin.healthlog.view.DateSelectedGalleryView;

import java.util.HashMap;
import java.util.List;

/**
 * 护理计划日常确认界面.
 */
public class CarePlanDailyConfirmActivity extends SlideAnimActivity
{
    /**
     * Marks days with daysThingMap ("已打卡") and the plan's first day with startDayMap ("起始").
     */
    private MonthDateView monthDateView;
    private DateSelectedGalleryView dateGallery;
    private ImageView backButton;
    private LoadingDialog loadingDialog;

    /** 当前月份已打卡的日期 */
    private List<String> confirmedDays;
    /** 用以在日历side标有起始字样之用 */
    private HashMap<Integer, String> startDayMap = new HashMap<>();
    /**
     * Maps day-of-month to the check-in label; it is rebuilt for each month shown and extended
     * after each successful check-in.
     */
    private HashMap<Integer, String> daysThingMap = new HashMap<>();
    /**
     * The month being shown, as "yyyy-MM". It is set after the first sync and on each gallery
     * selection, and it is the prefix for every date built from a tapped day.
     */
    private String selectedDate;
    private String planSessionId;
    /**
     * Defaults to -1 when the intent has no "itemInstId" extra.
     */
    private int itemInstId;
    /**
     * Stays 0 when the intent has no "plan_createtime" extra; getYearMonth returns null in that
     * case.
     */
    private long planCreateTime = 0L;
    private String planCreator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews and loadConfirmedDays both use the ids read by
        // readIntentExtras.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_careplan_daily_confirm);

        readIntentExtras();
        initViews();
        loadConfirmedDays();
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        // Cancelable, so the user can dismiss the spinner while the sync or check-in request is
        // still running.
        loadingDialog.setCancelable(true);

        backButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dateGallery = (DateSelectedGalleryView) findViewById(R.id.careplan_confirm_dateselectedgalleryview);
        // The gallery months come from the month of the plan's creation time, as given by
        // getYearMonth.
        dateGallery.setDates(DateUtils.listMonths(getYearMonth()[0], getYearMonth()[1]));
        monthDateView = (MonthDateView) this.findViewById(R.id.monthDateView);
        monthDateView.setSelectedBGColor(this.getResources().getColor(
                R.color.bg_common_health_log_monthdateview_selected));

        // 日期Gallery监听
        dateGallery.setOnGalleryItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String date = dateGallery.getDates().get(position);

                // Normalizing keeps selectedDate in the "yyyy-MM" form that canCheckIn and
                // showConfirmedDays split and join with "-".
                selectedDate = DateUtils.normalizeYearMonth(date);

                confirmedDays = BusinessLogic.getConfirmDays(planSessionId, itemInstId, selectedDate);
                showConfirmedDays(selectedDate, confirmedDays);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 日历日期点击监听
        monthDateView.setDateClick(new MonthDateView.DateClickListener(){
            @Override
            public void onDateClick(int day) {
                if(canCheckIn(day)) {
                    String date = buildConfirmDate(day);
                    showConfirmDialog(date);
                }
            }
        });
    };

    private boolean canCheckIn(int day) {
        // The checks run in this order: the current account must be the plan creator, the day must
        // not be after today, and it must not be before the plan's creation day. The day must also
        // not be checked in already. The first check that fails shows its toast and returns false.
        if (!SessionStore.getAccountId(mActivity).equals(planCreator)) {
            ToastUtils.showBottom(mActivity, "您没有打卡权限");
            return false;
        }
        String date = selectedDate + "-" + DateUtils.padTwoDigits(day);
        String today = DateUtils.getToday();
        // A result of 1 is handled as the tapped day being later than today, and -1 below as it
        // being earlier than the creation day.
        if (DateUtils.compareDays(date, today) == 1) {
            ToastUtils.showBottom(mActivity, "不能提前打卡");
            return false;
        }
        String planCreateDate = DateUtils.formatDay(planCreateTime);
        if (DateUtils.compareDays(date, planCreateDate) == -1) {
            ToastUtils.showBottom(mActivity, "护理计划还未开始，不能打卡");
            return false;
        }
        if (confirmedDays != null && !confirmedDays.isEmpty()) {
            int len = confirmedDays.size();
            for (int i = 0; i < len; ++i) {
                // Entries may be zero-padded, and Integer.valueOf("05") gives 5, so day 5 matches
                // "05" and is rejected as a repeat.
                if (Integer.valueOf(confirmedDays.get(i)) == day) {
                    ToastUtils.showBottom(mActivity, "已打卡，不能重复打卡");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * For example, day 7 gives selectedDate + "-07 00:00:00", which is the full timestamp form
     * sent with the check-in.
     */
    private String buildConfirmDate(int day) {
        String date = DateUtils.padTwoDigits(day);
        return selectedDate + "-" + date + " 00:00:00";
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            planSessionId = getIntent().getStringExtra("plan_sessionid");
            itemInstId = getIntent().getIntExtra("itemInstId", -1);
            planCreateTime = getIntent().getLongExtra("plan_createtime", 0);
            planCreator = getIntent().getStringExtra("plan_creator");
        }
    }

    private int[] getYearMonth() {
        if (planCreateTime != 0) {
            String planCreateDate = DateUtils.formatDay(planCreateTime);
            // Year and month are taken by position from formatDay's "yyyy-MM-dd" text: chars 0–3
            // are the year and chars 5–6 are the month.
            return new int[] { Integer.valueOf(planCreateDate.substring(0, 4)),
                    Integer.valueOf(planCreateDate.substring(5, 7)) };
        }
        return null;
    }

    private void loadConfirmedDays() {
        loadingDialog.show();
        // The server result only triggers a refresh; the days shown are read back from
        // BusinessLogic.getConfirmDays for the current month rather than taken from the callback
        // list.
        BusinessLogic.syncConfirmDates(planSessionId, String.valueOf(itemInstId), new ResultCallback(){
            @Override
            public void onSuccess(Object info) {
                List<String> dates = (List<String>) info;
                handleConfirmedDays(dates);
            }

            public void handleConfirmedDays(List<String> days) {
                loadingDialog.dismiss();
                // After the first load the calendar always starts on the current month, not on the
                // plan's first month.
                selectedDate = DateUtils.formatYearMonth(System.currentTimeMillis());
                confirmedDays = BusinessLogic.getConfirmDays(planSessionId, itemInstId, selectedDate);
                showConfirmedDays(selectedDate, confirmedDays);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "网络异常，请稍后再试"
                        : errorMessage);
            }
        });
    }

    private void showConfirmedDays(String selectedDate, List<String> days) {
        if (!TextUtils.isEmpty(selectedDate)) {
            // The month is passed zero-based, so "yyyy-03" becomes month index 2.
            monthDateView
                    .setSelectedDate(Integer.parseInt(selectedDate.split("-")[0]), Integer.parseInt(selectedDate.split("-")[1]) - 1, 0);
            showStartMark(selectedDate);
        }
        if (days != null && !days.isEmpty()) {
            daysThingMap.clear();
            // Only entries of at least two characters are marked, and a leading zero is removed
            // before parsing. For example, "09" becomes 9, while a single-character entry like "9"
            // is skipped.
            for (int i = 0, len = days.size(); i < len; ++i) {
                String date = days.get(i);
                if (date.length() >= 2) {
                    if (date.startsWith("0")) {
                        // substring for "02" as "2"
                        date = date.substring(date.indexOf("0") + 1);
                    }
                    daysThingMap.put(Integer.parseInt(date), "已打卡");
                }
            }

            monthDateView.setDaysHasThingList(daysThingMap);
        } else {
            daysThingMap.clear();
            // With no confirmed days, both the local map and the calendar marks are cleared so
            // that marks from the previous month do not stay.
            monthDateView.setDaysHasThingList(null);
        }
    }

    private void showStartMark(String selectedDate) {
        // 当前显示的是护理计划开始的月份时，标记起始日期
        // Compares the "yyyy-MM" prefix of the creation day with the shown month. On a match, the
        // creation day taken from chars 8–9 gets the start label.
        String planCreateMonth = DateUtils.formatDay(planCreateTime).substring(0, 7);
        if (selectedDate.equals(planCreateMonth)) {
            startDayMap.put(Integer.valueOf(DateUtils.formatDay(planCreateTime)
                    .substring(8, 10)), "起始");
            monthDateView.setThingOnCellRightTopPostion(startDayMap);
        } else {
            monthDateView.setThingOnCellRightTopPostion(null);
        }
    }

    /**
     * Sends the check-in for the given "yyyy-MM-dd 00:00:00" date. A successful result updates the
     * state locally instead of reloading it.
     */
    private void submitConfirm(String confirmDate) {
        loadingDialog.show();
        BusinessLogic.fetchCarePlanConfirmDate(planSessionId, String.valueOf(itemInstId), confirmDate,
                new ResultCallback(){
                    @Override
                    public void onSuccess(Object info) {
                        handleConfirmSuccess((CarePlanConfirmDate) info);
                    }

                    public void handleConfirmSuccess(CarePlanConfirmDate carePlanConfirmDate) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "打卡成功");
                        if (carePlanConfirmDate.getConfirmTime() != null
                                && carePlanConfirmDate.getConfirmTime().length() >= 10) {
                            // get "dd" of "yyyy-mm-dd hh:mi:ss"
                            final String date = carePlanConfirmDate.getConfirmTime().substring(8, 10);
                            daysThingMap.put(Integer.parseInt(date), "已打卡");
                            // Adding the day to confirmedDays as well as the map makes canCheckIn
                            // reject a second tap on the same day without a new sync.
                            confirmedDays.add(date);
                        }
                        // The calendar is refreshed even when confirmTime is missing or too short;
                        // in that case the marks stay unchanged.
                        monthDateView.setDaysHasThingList(daysThingMap);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errorMessage) ? "打卡失败，请稍后再试"
                                : errorMessage);
                    }
                });
    }

    protected void showConfirmDialog(final String date) {
        // Only the confirm button submits; the cancel listener does nothing, so no request is
        // made.
        CustomAlertDialog.showConfirmDialog(mActivity, getResources().getString(R.string.alert_text),
                "确定完成此项计划并打卡?", new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        submitConfirm(date);
                    }
                }, new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int actionId, String resultCode) {
        super.onActionArrived(actionId, resultCode);

    }
}
