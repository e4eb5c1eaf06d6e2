/*
 * Shows one user's health records of a single metric type as a month calendar with per-day values
 * or as a month line chart, plus a drawer that lists the records judged abnormal. The records
 * arrive as JSON through the launching intent. parseIntent reads that JSON, picks the record class
 * from the metrics id and stores the parsed list in rawLogs. onCreate then builds the views,
 * filters rawLogs down to the last month of the range, draws both the chart and the calendar, and
 * finally fills the drawer. Later month picks in the top gallery refilter the per-type lists and
 * redraw, while the two type tabs change which value the glycemia and blood-pressure calendars
 * mark.
 */
package com.oblerio.yixin.healthlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.calendarview.MonthDateView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.BaseHealthLog;
import com.oblerio.yixin.core.model.BloodPressure;
import com.oblerio.yixin.core.model.Glycemia;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.OtherHealthLog;
import com.oblerio.yixin.core.model.OximeterHealthLog;
import com.oblerio.yixin.core.model.Temperature;
import com.oblerio.yixin.core.model.Weight;
import com.oblerio.yixin.healthlog.view.DateSelectedGalleryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick dispatches by view id for the view switch
 * button, the back button and both type tabs.
 */
public class HealthLogViewerActivity extends SlideAnimActivity implements View.OnClickListener {

    /**
     * Each of the six typed lists holds only the current month's records of its type. filterLogs
     * clears all six and refills only the one that matches logType, and createChart hands that
     * same list object to the chart.
     */
    private List<Weight> weightList = new ArrayList<Weight>(); //体重
    private List<Temperature> temperatureList = new ArrayList<Temperature>(); //体温
    private List<Glycemia> glycemiaList = new ArrayList<Glycemia>(); //血糖
    private List<BloodPressure> bloodPressureList = new ArrayList<BloodPressure>(); //血压
    private List<OtherHealthLog> otherLogList = new ArrayList<OtherHealthLog>(); //其他健康记录(UCR、SCR、BUN、BUA、HBALC、HCY、VD)
    private List<OximeterHealthLog> oximeterLogList = new ArrayList<OximeterHealthLog>(); // 血氧仪  SPO2，PRBMP,PI
    /**
     * Resolved from the metrics id in parseIntent. Nearly every method here switches or branches
     * on it, so it must be set before initViews runs.
     */
    private HealthLogType logType; // 当前的健康记录类型
    private ScrollView scrollView;
    private LinearLayout calendarContainer; //健康记录月历显示容器
    private LinearLayout chartContainer; //健康记录月折线图显示容器
    private LinearLayout typeContainer;
    private TextView leftTypeText;
    private TextView rightTypeText;
    private DateSelectedGalleryView dateGallery;
    private MonthDateView calendarView; //健康记录月历显示控件
    /**
     * Set only when a gallery item is selected, through DateUtils.normalizeYearMonth. Until then
     * it stays null, so a tab click redraws with a null month, and markCalendar leaves the
     * calendar on its current month in that case.
     */
    private String selectedMonth; //当前选择的月份 yyyy-MM
    /**
     * Maps a day of the month to the value string shown on that day. The map is reused, cleared by
     * each marking pass that has records, and handed to the calendar as the same object each time.
     */
    private HashMap<Integer, String> daysWithThings = new HashMap<>();//月历中标注的数据列表
    /**
     * 1 means the calendar is showing and 0 means the chart is showing; onClick flips between the
     * two.
     */
    private int viewMode = 1;//默认月历显示
    private HealthLogChartBase currentChart; //当前显示的折线图
    private ImageView switchButton;
    private ImageView backButton;
    private String userName;//当前用户名称
    /**
     * Stays null for every type except glycemia and blood pressure, because setupTypeTabs sets it
     * only for those two. For those types, 1 is the left tab and 2 is the right tab.
     */
    private String selectedType;//血糖类型1：餐后血糖，2：空腹血糖，默认餐后类型
    /**
     * endTime goes through normalizeMonth, which expects a year and a month separated by a dot and
     * pads a one-digit month. Both bounds are also passed to DateUtils.listMonthsBetween to fill
     * the gallery.
     */
    private String startTime = null;//获取的服务器健康数据的起始时间 yyyy.MM
    private String endTime = null;//获取的服务器健康数据的结束时间 yyyy.MM
    /**
     * The element class follows the metrics id: Weight, BloodPressure, Glycemia, Temperature,
     * OtherHealthLog or OximeterHealthLog. filterLogs and buildAbnormalList cast by logType, so
     * the class and logType must agree.
     */
    private List<?> rawLogs = null;//解析获取的服务器健康数据,包含详细属性信息
    /**
     * Filled by buildAbnormalList and handed to the drawer adapter as the same object. Its size
     * gives the abnormal count shown in the drawer header.
     */
    private List<BaseHealthLog> abnormalLogs = new ArrayList<BaseHealthLog>();//异常健康数据列表
    /**
     * Kept as the raw string from the JSON and passed, together with each weight, to
     * AppHelper.calculateBmi.
     */
    private String height;//用户身高

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_log_viewer);

        //获取从服务器中获取的数据，并解析数据，初始化健康记录等数据
        parseIntent();
        //数据类型无效时界面已关闭，不再初始化
        if (isFinishing()) {
            return;
        }
        //初始化界面组件
        initViews();
        //数据初始化完成，VIEW 初始化完成之后，显示初始的折线图，标记初始的月历等
        loadInitialData();
        //抽屉初始化
        setupDrawer();
    }


    //获取从服务器中获取的数据，并解析数据
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The whole payload arrives as one JSON string under the healthloginfo key. org.json
            // optString returns an empty string, not null, for an absent key.
            String bizInfoJson = intent.getStringExtra("healthloginfo");
            String logMetricsId = null;
            try {
                JSONObject dataJson = new JSONObject(bizInfoJson);
                logMetricsId = dataJson.optString("metricsId");
                startTime = dataJson.optString("startTime");
                endTime = dataJson.optString("endTime");
                height = dataJson.optString("height");

                // The record array is turned back into text and given to fastjson, which maps each
                // element onto the class chosen below.
                JSONArray dataItems = dataJson.optJSONArray("healthlogdata");
                userName = dataJson.optString("name");

                // Each branch picks the record class from the metrics id. The seven lab-style ids
                // share OtherHealthLog, and the three oximeter ids share OximeterHealthLog. An id
                // that matches none of them leaves rawLogs null and shows a toast instead.
                if (logMetricsId.equals(HealthLogType.WEIGHT.getmMetricsId())) {
                    rawLogs = JSON.parseArray(dataItems.toString(), Weight.class);
                } else if (logMetricsId.equals(HealthLogType.BLOODPRESSURE.getmMetricsId())) {
                    rawLogs = JSON.parseArray(dataItems.toString(), BloodPressure.class);
                } else if (logMetricsId.equals(HealthLogType.GLYCEMIA.getmMetricsId())) {
                    rawLogs = JSON.parseArray(dataItems.toString(), Glycemia.class);
                } else if (logMetricsId.equals(HealthLogType.TEMPERATURE.getmMetricsId())) {
                    rawLogs = JSON.parseArray(dataItems.toString(), Temperature.class);
                } else if (logMetricsId.equals(HealthLogType.UCR.getmMetricsId())
                        || logMetricsId.equals(HealthLogType.SCR.getmMetricsId())
                        || logMetricsId.equals(HealthLogType.BUN.getmMetricsId())
                        || logMetricsId.equals(HealthLogType.BUA.getmMetricsId())
                        || logMetricsId.equals(HealthLogType.HBALC.getmMetricsId())
                        || logMetricsId.equals(HealthLogType.HCY.getmMetricsId())
                        || logMetricsId.equals(HealthLogType.VD.getmMetricsId())) {
                    rawLogs = JSON.parseArray(dataItems.toString(), OtherHealthLog.class);

                } else if (logMetricsId.equals(HealthLogType.SPO2.getmMetricsId())
                        || logMetricsId.equals(HealthLogType.PRBMP.getmMetricsId())
                        || logMetricsId.equals(HealthLogType.PI.getmMetricsId())) {
                    rawLogs = JSON.parseArray(dataItems.toString(), OximeterHealthLog.class);

                } else {
                    ToastUtils.showBottom(mActivity, "未知的健康记录数据类型");
                }


            } catch (JSONException e) {
                // After a JSON error, logMetricsId can still be null, so logType is never set and
                // the check below closes the activity.
                e.printStackTrace();
            }

            // An empty or null id skips the lookup, which leaves logType null.
            if (!TextUtils.isEmpty(logMetricsId)) {
                logType = HealthLogType.getHealthLogTypeById(logMetricsId);
            }

            // onCreate tests isFinishing right after this method, so calling finish here stops any
            // views from being built for an unknown or missing type.
            if (logType == null || logType == HealthLogType.UNKNOW) {
                finish();
            }
        }
    }

    //过滤解析出来的服务器健康数据,转换成按月保存的数据列表
    private void filterLogs(HealthLogType healthLog, String month) {
        // All six lists are cleared even though only one is refilled, so no records from an
        // earlier month survive. When there is no raw data, every list stays empty and the charts
        // and calendar get empty input.
        weightList.clear();
        temperatureList.clear();
        bloodPressureList.clear();
        glycemiaList.clear();
        otherLogList.clear();
        oximeterLogList.clear();
        if (rawLogs == null || rawLogs.isEmpty()) {
            return;
        }

        // A record is kept when the first seven characters of its inspect date equal month in
        // yyyy-MM form. For example, a date beginning yyyy-03-15 is kept for yyyy-03. Inspect
        // dates must be at least seven characters long, and a null month matches nothing.
        for (int i = 0; i < rawLogs.size(); i++) {
            // The cast in each case depends on rawLogs having been parsed into the class that
            // matches healthLog in parseIntent.
            switch (healthLog) {
                case WEIGHT: {
                    Weight weight = (Weight) rawLogs.get(i);
                    if (weight.getInspectDate().substring(0, 7).equals(month)) {
                        weightList.add(weight);
                    }
                    break;
                }
                case TEMPERATURE: {
                    Temperature temperature = (Temperature) rawLogs.get(i);
                    if (temperature.getInspectDate().substring(0, 7).equals(month)) {
                        temperatureList.add(temperature);
                    }
                    break;
                }
                case BLOODPRESSURE: {
                    BloodPressure bloodPressure = (BloodPressure) rawLogs.get(i);
                    if (bloodPressure.getInspectDate().substring(0, 7).equals(month)) {
                        bloodPressureList.add(bloodPressure);
                    }
                    break;
                }
                case GLYCEMIA: {
                    Glycemia glycemia = (Glycemia) rawLogs.get(i);
                    if (glycemia.getInspectDate().substring(0, 7).equals(month)) {// 血糖
                        glycemiaList.add(glycemia);
                    }
                    break;
                }
                // The seven lab-style types share one list because parseIntent parses all of them
                // into OtherHealthLog.
                case UCR:
                case SCR:
                case BUN:
                case BUA:
                case HBALC:
                case HCY:
                case VD: {
                    OtherHealthLog others = (OtherHealthLog) rawLogs.get(i);
                    if (others.getInspectDate().substring(0, 7).equals(month)) {// 其他健康记录, UCR、SCR、BUN、BUA、HBALC、HCY、VD
                        otherLogList.add(others);
                    }
                    break;
                }
                case SPO2:
                case PRBMP:
                case PI: {
                    OximeterHealthLog oximeter = (OximeterHealthLog) rawLogs.get(i);
                    if (oximeter.getInspectDate().substring(0, 7).equals(month)) {// 血氧仪, SPO2，PRBMP,PI
                        oximeterLogList.add(oximeter);
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    //初始化界面组件
    private void initViews() {
        //顶部日期选择控件初始化
        dateGallery = (DateSelectedGalleryView) findViewById(R.id.health_log_dateselectedgalleryview);
        // The gallery lists each month that DateUtils returns between startTime and endTime. Its
        // selection listener, set further down, drives every later month change.
        dateGallery.setDates(DateUtils.listMonthsBetween(startTime, endTime));
        //界面滚动控件
        scrollView = (ScrollView) findViewById(R.id.scroll_all);
        // Returning false leaves each touch unconsumed, so the ScrollView still handles scrolling
        // itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        //显示折线图的容器
        chartContainer = (LinearLayout) findViewById(R.id.ll_glycemia_view);
        //日历折线图显示切换控件
        switchButton = (ImageView) findViewById(R.id.iv_switch_calendar_and_chart);
        //返回按钮
        backButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        //类型选择，餐后血糖/空腹血糖、收缩压/舒张压
        typeContainer = (LinearLayout) findViewById(R.id.ll_chose_type);
        //血糖类型为餐后血糖
        leftTypeText = (TextView) findViewById(R.id.tv_chose_type_left);
        //血糖类型为空腹血糖
        rightTypeText = (TextView) findViewById(R.id.tv_chose_type_right);
        //默认餐后血糖
        leftTypeText.setFocusable(true);
        // The left tab starts selected to match the selectedType of 1 that setupTypeTabs sets for
        // the two tabbed types.
        leftTypeText.setSelected(true);
        leftTypeText.setOnClickListener(this);
        rightTypeText.setOnClickListener(this);
        //月历显示容器
        calendarContainer = (LinearLayout) findViewById(R.id.ll_health_log_calendar_view);
        calendarView = (MonthDateView) findViewById(R.id.monthDateView);
        //设置月历控件的显示参数（凸显的颜色）
        calendarView.setSelectedBGColor(getResources().getColor(R.color.common_health_log_line_postprandial_glycemia));
        calendarView.setmThingsColor(getResources().getColor(R.color.common_health_log_line_postprandial_glycemia));
        calendarView.setShowTodayText(false);
        //设置月历顶部日期选择控件的监听，用于切换折线图和月历的时间。
        dateGallery.setOnGalleryItemSelectedListener(new DateSelectedListener());
        //根据健康记录类型显示各血糖的类型和颜色（决定是否显示餐后血糖/空腹血糖）
        setupTypeTabs();
    }

    //根据健康记录类型显示各血糖的类型和颜色（决定是否显示餐后血糖/空腹血糖）
    private void setupTypeTabs() {
        // Only glycemia and blood pressure have two sub-values, so only they show the tab row.
        // Both start on the left tab with selectedType 1 and the postprandial colour; every other
        // type hides the row.
        switch (logType) {
            case GLYCEMIA:
                typeContainer.setVisibility(View.VISIBLE);
                leftTypeText.setText("餐后血糖");
                rightTypeText.setText("空腹血糖");
                setSelectedType("1");
                calendarView.setSelectedBGColor(getResources().getColor(R.color.common_health_log_line_postprandial_glycemia));
                calendarView.setmThingsColor(getResources().getColor(R.color.common_health_log_line_postprandial_glycemia));
                break;
            case BLOODPRESSURE:
                typeContainer.setVisibility(View.VISIBLE);
                leftTypeText.setText("收缩压(高压)");
                rightTypeText.setText("舒张压(低压)");
                setSelectedType("1");
                calendarView.setSelectedBGColor(getResources().getColor(R.color.common_health_log_line_postprandial_glycemia));
                calendarView.setmThingsColor(getResources().getColor(R.color.common_health_log_line_postprandial_glycemia));
                break;
            default:
                typeContainer.setVisibility(View.GONE);
                break;
        }
    }

    //数据初始化完成，VIEW 初始化完成之后，显示初始的折线图，标记初始的月历等
    private void loadInitialData() {
        //按月份过滤数据源，得到当前显示月份的数据源
        filterLogs(logType, normalizeMonth(endTime));
        //初始化月历和折线图的显示
        refreshView(normalizeMonth(endTime));
    }

    //把 yyyy.M 格式的月份转换成 yyyy-MM
    private String normalizeMonth(String dateStr) {
        // Splits on a literal dot, escaped for the regex, and pads a one-digit month with a zero.
        // For example, year part Y with month 3 gives Y-03, while month 11 stays 11. The input
        // must contain a dot followed by a month part.
        String[] parts = dateStr.split("\\.");
        String monthPart = parts[1].length() == 2 ? parts[1] : "0" + parts[1];
        return parts[0] + "-" + monthPart;
    }

    //根据月份来动态切换显示或者更新视图数据(切换页签、记录类型切换、月份切换显示)
    private void refreshView(String month) {
        // The chart is drawn first, then the calendar. Both read the per-type lists, so filterLogs
        // must already have run for the same month.
        showChart(month);
        markCalendar(month);
    }

    //显示折线图
    private void showChart(String month) {
        // Removing the old views first keeps exactly one chart in the container, and currentChart
        // keeps the instance that was added.
        chartContainer.removeAllViews();
        currentChart = createChart(month);
        // The chart view fills the container's width and wraps its own height.
        chartContainer.addView(currentChart.createView(mActivity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    //根据健康记录类型创建不同类型的折线图
    private HealthLogChartBase createChart(String month) {
        // Each type gets its chart class, its unit and the matching filtered list. Glycemia, blood
        // pressure, temperature and weight use fixed unit strings, while the lab and oximeter
        // types take the unit from logType. Any type not listed yields null.
        if (logType == HealthLogType.GLYCEMIA) {
            return new GlycemiaChart(mActivity, month, "", "", "mmol/L", glycemiaList);
        } else if (logType == HealthLogType.BLOODPRESSURE) {
            return new BloodPressureChart(mActivity, month, "", "", "mmHg", bloodPressureList);
        } else if (logType == HealthLogType.TEMPERATURE) {
            return new TemperatureChart(mActivity, month, "", "", "℃", temperatureList);
        } else if (logType == HealthLogType.WEIGHT) {
            return new WeightChart(mActivity, month, "", "", "kg", weightList);
        } else if (logType == HealthLogType.UCR) {
            return new OtherHealthLogChart(mActivity, logType, month, "", "", logType.getmUnit(), otherLogList);
        } else if (logType == HealthLogType.SCR) {
            return new OtherHealthLogChart(mActivity, logType, month, "", "", logType.getmUnit(), otherLogList);
        } else if (logType == HealthLogType.BUN) {
            return new OtherHealthLogChart(mActivity, logType, month, "", "", logType.getmUnit(), otherLogList);
        } else if (logType == HealthLogType.BUA) {
            return new OtherHealthLogChart(mActivity, logType, month, "", "", logType.getmUnit(), otherLogList);
        } else if (logType == HealthLogType.HBALC) {
            return new OtherHealthLogChart(mActivity, logType, month, "", "", logType.getmUnit(), otherLogList);
        } else if (logType == HealthLogType.HCY) {
            return new OtherHealthLogChart(mActivity, logType, month, "", "", logType.getmUnit(), otherLogList);
        } else if (logType == HealthLogType.VD) {
            return new OtherHealthLogChart(mActivity, logType, month, "", "", logType.getmUnit(), otherLogList);
        } else if (logType == HealthLogType.SPO2) {
            return new OximeterChart(mActivity, month, "", "", logType.getmUnit(), oximeterLogList);
        } else if (logType == HealthLogType.PRBMP) {
            return new OximeterChart(mActivity, month, "", "", logType.getmUnit(), oximeterLogList);
        } else if (logType == HealthLogType.PI) {
            return new OximeterChart(mActivity, month, "", "", logType.getmUnit(), oximeterLogList);
        } else {
            return null;
        }
    }


    //在月历中标注血糖、体重、体温等数据所在的日期
    private void markCalendar(String month) {
        // Moves the calendar to the given month, passing the month number minus one and a day of
        // 0; for example, yyyy-03 passes 2. A null or empty month leaves the calendar on its
        // current month.
        if (!TextUtils.isEmpty(month)) {
            calendarView.setSelectedDate(Integer.parseInt(month.split("-")[0]),
                    Integer.parseInt(month.split("-")[1]) - 1, 0);
        }

        // When the month has no records, the marks are cleared and the method returns without
        // clearing daysWithThings.
        if (logType == HealthLogType.GLYCEMIA) {
            if (glycemiaList == null || glycemiaList.isEmpty()) {
                calendarView.setDaysHasThingList(null);
                return;
            }
            daysWithThings.clear();
            // A glycemia record is skipped when any earlier record in the list has the same
            // inspect date and the same type, so a reading uploaded twice is marked once. The
            // other types compare only with the record just before them.
            for (int i = 0; i < glycemiaList.size(); i++) {
                // 屏蔽掉一次上传同一个时间有效值两条数据的情况。
                Glycemia glycemia = glycemiaList.get(i);
                boolean repeat = false;
                if (i != 0) {
                    for (int j = 0; j < i; j++) {
                        if (glycemia.getInspectDate().equals(glycemiaList.get(j).getInspectDate()) &&
                                glycemia.getMetricsAttributeMap().getType().equals(glycemiaList.get(j).getMetricsAttributeMap().getType())) {
                            repeat = true;
                        }
                    }
                }
                if (repeat) {
                    continue;
                }

                // 标注血糖日历的日期
                String date = glycemia.getInspectDate();
                // The first ten characters are read as yyyy-MM-dd and split on dashes. A record
                // whose date yields fewer than three parts is not marked.
                String[] ymd = date.substring(0, 10).split("-");
                if (ymd.length >= 3) {
                    String day = dayOf(ymd);
                    // With the right tab (selectedType 2), records of type 1 are marked in the
                    // fasting colour. With the left tab (selectedType 1), records of type 2 are
                    // marked in the postprandial colour. Because the map is keyed by day, a later
                    // record on the same day overwrites an earlier one; for example, two type 2
                    // readings on day 5 leave only the second value.
                    if ("2".equals(getSelectedType())) {
                        calendarView.setSelectedBGColor(getResources().getColor(R.color.common_health_log_line_fasting_glycemia));
                        calendarView.setmThingsColor(getResources().getColor(R.color.common_health_log_line_fasting_glycemia));
                        if ("1".equals(glycemia.getMetricsAttributeMap().getType())) {
                            // "空腹血糖"
                            daysWithThings.put(Integer.parseInt(day), glycemia.getMetricsAttributeMap().getGlycemia());
                        }

                    } else if ("1".equals(getSelectedType())) {
                        calendarView.setSelectedBGColor(getResources().getColor(R.color.common_health_log_line_postprandial_glycemia));
                        calendarView.setmThingsColor(getResources().getColor(R.color.common_health_log_line_postprandial_glycemia));
                        if ("2".equals(glycemia.getMetricsAttributeMap().getType())) {
                            // "餐后血糖"
                            daysWithThings.put(Integer.parseInt(day), glycemia.getMetricsAttributeMap().getGlycemia());
                        }
                    }
                }
            }
            // The filled map is passed as the same object on every pass, so the calendar sees
            // later clears of it.
            calendarView.setDaysHasThingList(daysWithThings);
        } else if (logType == HealthLogType.BLOODPRESSURE) {
            if (bloodPressureList == null || bloodPressureList.isEmpty()) {
                calendarView.setDaysHasThingList(null);
                return;
            }
            daysWithThings.clear();
            for (int i = 0; i < bloodPressureList.size(); i++) {
                BloodPressure bloodPressure = bloodPressureList.get(i);
                // Only a record whose inspect date equals the one just before it is skipped.
                // Duplicates that are not adjacent still reach the map, where the later one wins.
                if (i != 0 && bloodPressure.getInspectDate().equals(bloodPressureList.get(i - 1).getInspectDate())) {
                    continue;
                }

                // 标注血压日历的日期
                String date = bloodPressure.getInspectDate();
                String[] ymd = date.substring(0, 10).split("-");

                if (ymd.length >= 3) {
                    String day = dayOf(ymd);
                    // The left tab marks the systolic value and the right tab the diastolic value;
                    // a null selectedType marks nothing. The colour here comes from onClick or
                    // setupTypeTabs, not from this loop.
                    if ("1".equals(getSelectedType())) {
                        daysWithThings.put(Integer.parseInt(day), bloodPressure.getMetricsAttributeMap().getHighPressure());
                    } else if ("2".equals(getSelectedType())) {
                        daysWithThings.put(Integer.parseInt(day), bloodPressure.getMetricsAttributeMap().getLowPressure());
                    }
                }
            }
            calendarView.setDaysHasThingList(daysWithThings);
        } else if (logType == HealthLogType.TEMPERATURE) {
            if (temperatureList == null || temperatureList.isEmpty()) {
                calendarView.setDaysHasThingList(null);
                return;
            }
            daysWithThings.clear();
            for (int i = 0; i < temperatureList.size(); i++) {
                Temperature temperature = temperatureList.get(i);
                if (i != 0 && temperature.getInspectDate().equals(temperatureList.get(i - 1).getInspectDate())) {
                    continue;
                }

                // 标注体温日历的日期
                String date = temperature.getInspectDate();
                String[] ymd = date.substring(0, 10).split("-");
                if (ymd.length >= 3) {
                    String day = dayOf(ymd);
                    // Temperature has a single value, so each day gets the temperature of its last
                    // kept record.
                    daysWithThings.put(Integer.parseInt(day), temperature.getMetricsAttributeMap().getTemperature());
                }
            }
            calendarView.setDaysHasThingList(daysWithThings);
        } else if (logType == HealthLogType.WEIGHT) {
            if (weightList == null || weightList.isEmpty()) {
                calendarView.setDaysHasThingList(null);
                return;
            }
            daysWithThings.clear();
            for (int i = 0; i < weightList.size(); i++) {
                Weight weight = weightList.get(i);
                if (i != 0 && weight.getInspectDate().equals(weightList.get(i - 1).getInspectDate())) {
                    continue;
                }

                // 标注体重日历的日期
                String date = weight.getInspectDate();
                String[] ymd = date.substring(0, 10).split("-");
                if (ymd.length >= 3) {
                    String day = dayOf(ymd);
                    // Each day gets the weight of its last kept record.
                    daysWithThings.put(Integer.parseInt(day), weight.getMetricsAttributeMap().getWeight());
                }
            }
            calendarView.setDaysHasThingList(daysWithThings);
        } else if (logType == HealthLogType.UCR || logType == HealthLogType.SCR || logType == HealthLogType.BUN || logType == HealthLogType.BUA || logType == HealthLogType.HBALC || logType == HealthLogType.HCY || logType == HealthLogType.VD) {
            if (otherLogList == null || otherLogList.isEmpty()) {
                calendarView.setDaysHasThingList(null);
                return;
            }
            daysWithThings.clear();
            for (int i = 0; i < otherLogList.size(); i++) {
                OtherHealthLog otherHealthLog = otherLogList.get(i);
                if (i != 0 && otherHealthLog.getInspectDate().equals(otherLogList.get(i - 1).getInspectDate())) {
                    continue;
                }

                // 标注日历的日期
                String date = otherHealthLog.getInspectDate();
                String[] ymd = date.substring(0, 10).split("-");
                if (ymd.length >= 3) {
                    String day = dayOf(ymd);
                    daysWithThings.put(Integer.parseInt(day), otherHealthLog.getMetricsAttributeMap().getValue());
                }
            }
            calendarView.setDaysHasThingList(daysWithThings);
        } else if (logType == HealthLogType.SPO2 || logType == HealthLogType.PRBMP || logType == HealthLogType.PI) {
            if (oximeterLogList == null || oximeterLogList.isEmpty()) {
                calendarView.setDaysHasThingList(null);
                return;
            }
            daysWithThings.clear();

            for (int i = 0; i < oximeterLogList.size(); i++) {
                OximeterHealthLog oximeterHealthLog = oximeterLogList.get(i);
                if (i != 0 && oximeterHealthLog.getInspectDate().equals(oximeterLogList.get(i - 1).getInspectDate())) {
                    continue;
                }

                // 标注血氧日历的日期
                String date = oximeterHealthLog.getInspectDate();
                String[] ymd = date.substring(0, 10).split("-");
                if (ymd.length >= 3) {
                    String day = dayOf(ymd);
                    // Only the minimum of each oximeter reading is marked; the drawer list shows
                    // both the minimum and the maximum.
                    daysWithThings.put(Integer.parseInt(day), oximeterHealthLog.getMetricsAttributeMap().getMinValue());
                }
            }
            calendarView.setDaysHasThingList(daysWithThings);
        }
    }

    //取日期中的日(去掉前导0)，用于月历标注
    private String dayOf(String[] ymd) {
        String day;
        // Strips one leading zero: 07 becomes 7 and 10 stays 10, while a day of 00 becomes 0.
        // Callers parse the result with Integer.parseInt to use it as the map key.
        if (ymd[2].startsWith("0")) {
            day = ymd[2].substring(ymd[2].indexOf("0") + 1);
        } else {
            day = ymd[2];
        }
        return day;
    }

    //切换月份时刷新月历和折线图
    private void refreshMonth(String month) {
        // Moves the calendar and clears its marks, then redraws the chart. It runs before
        // filterLogs, so this chart still uses the previous month's lists until refreshView draws
        // it again.
        updateCalendarMonth(month);
        showChartView(month);
    }

    //切换月历的月份并清除标注
    private void updateCalendarMonth(String month) {
        // Same month move as in markCalendar: the month number minus one, with a day of 0.
        if (!TextUtils.isEmpty(month)) {
            calendarView.setSelectedDate(Integer.parseInt(month.split("-")[0]),
                    Integer.parseInt(month.split("-")[1]) - 1, 0);
        }
        // The marks are cleared whether or not a month was given.
        if (calendarView != null) {
            calendarView.setDaysHasThingList(null);
        }
    }

    //中部折线图显示
    private void showChartView(String month) {
        // Same steps as showChart: clear the container, build the chart for month and add its
        // view.
        chartContainer.removeAllViews();
        currentChart = createChart(month);
        chartContainer.addView(currentChart.createView(mActivity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_calendar_and_chart://日历-折线图切换视图展示
                // viewMode 0 means the chart is showing, so this branch returns to the calendar.
                // The tab row comes back only for glycemia and blood pressure, the two types whose
                // calendars use it.
                if (viewMode == 0) {
                    viewMode = 1;
                    switchButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_health_log_view_chart));
                    chartContainer.setVisibility(View.GONE);
                    calendarContainer.setVisibility(View.VISIBLE);
                    if (logType == HealthLogType.GLYCEMIA || logType == HealthLogType.BLOODPRESSURE) {
                        typeContainer.setVisibility(View.VISIBLE);
                    } else {
                        typeContainer.setVisibility(View.GONE);
                    }
                } else {
                    // Chart mode hides both the calendar and the tab row.
                    viewMode = 0;
                    switchButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_health_log_view_calendar));
                    chartContainer.setVisibility(View.VISIBLE);
                    calendarContainer.setVisibility(View.GONE);
                    typeContainer.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_chose_type_left://类型选择，血糖为餐后血糖、血压为收缩压
                // The left tab sets selectedType 1 and deselects the right tab. The colour is set
                // here as well, because blood-pressure marking in markCalendar never sets a
                // colour.
                setSelectedType("1");
                leftTypeText.setFocusable(true);
                leftTypeText.setSelected(true);
                rightTypeText.setFocusable(false);
                rightTypeText.setSelected(false);

                calendarView.setSelectedBGColor(getResources().getColor(R.color.common_health_log_line_postprandial_glycemia));
                calendarView.setmThingsColor(getResources().getColor(R.color.common_health_log_line_postprandial_glycemia));
                // selectedMonth is null until a gallery item has been chosen, so before that the
                // calendar keeps its month while the chart and marks are redrawn from the current
                // lists.
                refreshView(selectedMonth);
                break;
            case R.id.tv_chose_type_right://类型选择，血糖为空腹血糖、血压为舒张压
                // The right tab sets selectedType 2 and switches to the fasting colour, mirroring
                // the left-tab branch.
                setSelectedType("2");
                rightTypeText.setFocusable(true);
                rightTypeText.setSelected(true);
                leftTypeText.setFocusable(false);
                leftTypeText.setSelected(false);

                calendarView.setSelectedBGColor(getResources().getColor(R.color.common_health_log_line_fasting_glycemia));
                calendarView.setmThingsColor(getResources().getColor(R.color.common_health_log_line_fasting_glycemia));
                refreshView(selectedMonth);
                break;
            //返回按钮
            case R.id.view_title_bar_left_btn_iv:
                // The back button closes the activity.
                finish();
                break;
        }
    }

    //顶部日期和日历切换监听器
    private class DateSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Reads the month text at the selected position from the gallery's own list and
            // normalizes it through DateUtils before it becomes selectedMonth.
            String rawDate = dateGallery.getDates().get(position);
            selectedMonth = DateUtils.normalizeYearMonth(rawDate);
            // Order matters here: the calendar is moved and cleared first, the lists are then
            // refiltered for the new month, and refreshView draws the chart and marks from those
            // lists.
            refreshMonth(selectedMonth);

            //按月份过滤数据源，得到当前显示月份的数据源
            filterLogs(logType, selectedMonth);
            //根据月份来动态切换显示或者更新视图数据(切换页签、记录类型切换、月份切换显示)
            refreshView(selectedMonth);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Returns 1 for the left tab, 2 for the right tab, or null for types that have no tabs.
     */
    public String getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }

    //抽屉布局，异常数据列表显示
    private void setupDrawer() {
        // The drawer header views and the list are looked up here, once, in onCreate.
        TextView reportTitle = (TextView) findViewById(R.id.health_log_drawer_report_title);
        TextView reportAbnormalCount = (TextView) findViewById(R.id.health_log_drawer_report_desc);
        ImageView reportIcon = (ImageView) findViewById(R.id.health_log_drawer_head_image);
        ListView abnormalListView = (ListView) findViewById(R.id.health_log_drawer_content_listview);
        // buildAbnormalList must run here, before the count text below reads abnormalLogs. With no
        // raw data it returns null, so the adapter gets a null list and the count shows 0.
        abnormalListView.setAdapter(new AbnormalAdapter(mActivity, buildAbnormalList()));

        // 设置报告标题
        String reportText = String.format("%s的%s%s报告", userName, startTime + "-" + endTime, logType.getName());
        // 设置异常条目
        String abnormalText = String.format("异常数据%s条", String.valueOf(abnormalLogs.size()));
        // The title joins the user name, the start and end bounds joined by a dash exactly as
        // received, and the type name; the count line shows the number of abnormal records.
        reportTitle.setText(reportText);
        reportAbnormalCount.setText(abnormalText);

        // Every case, default included, sets the same drawable, so the icon does not vary by type.
        switch (logType) {
            case WEIGHT:
                reportIcon.setImageResource(R.drawable.ic_health_log_abnormal_data);
                break;
            case TEMPERATURE:
                reportIcon.setImageResource(R.drawable.ic_health_log_abnormal_data);
                break;
            case BLOODPRESSURE:
                reportIcon.setImageResource(R.drawable.ic_health_log_abnormal_data);
                break;
            case GLYCEMIA:
                reportIcon.setImageResource(R.drawable.ic_health_log_abnormal_data);
                break;
            case UCR:
            case SCR:
            case BUN:
            case BUA:
            case HBALC:
            case HCY:
            case VD:
                reportIcon.setImageResource(R.drawable.ic_health_log_abnormal_data);
                break;
            default:
                reportIcon.setImageResource(R.drawable.ic_health_log_abnormal_data);
                break;
        }
    }

    //构建异常数据List
    private List<BaseHealthLog> buildAbnormalList() {
        // Clears abnormalLogs first so that repeated calls do not pile up entries. Empty raw data
        // returns null rather than the empty list.
        abnormalLogs.clear();
        if (rawLogs == null || rawLogs.isEmpty()) {
            return null;
        }

        // Scans all of rawLogs, not just the shown month, so the drawer covers the whole range.
        // The lab-style types fall to default and add nothing.
        switch (logType) {
            case WEIGHT:
                for (int i = 0; i < rawLogs.size(); i++) {
                    Weight weight = (Weight) rawLogs.get(i);
                    // Weight, blood pressure, temperature and the oximeter types skip only a
                    // record whose inspect date equals the one just before it.
                    if (i != 0 && weight.getInspectDate().equals(((Weight) rawLogs.get(i - 1)).getInspectDate())) {
                        continue;
                    }
                    String value = weight.getMetricsAttributeMap().getWeight();
                    // BMI comes from the stored height and this weight through AppHelper. Any
                    // classification other than the standard label counts as abnormal, while an
                    // empty weight or an empty classification is not counted.
                    String bmiValue = AppHelper.calculateBmi(height, value);
                    String resultTip = AppHelper.classifyBmi(bmiValue);
                    if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(resultTip)) {
                        if (!resultTip.equals("标准")) {
                            abnormalLogs.add(weight);
                        }
                    }
                }
                break;
            case GLYCEMIA:
                for (int i = 0; i < rawLogs.size(); i++) {
                    Glycemia glycemia = (Glycemia) rawLogs.get(i);
                    boolean repeat = false;
                    if (i != 0) {
                        // Glycemia uses the wider duplicate check, as in markCalendar: same
                        // inspect date and same type as any earlier record.
                        for (int j = 0; j < i; j++) {
                            if (glycemia.getInspectDate().equals(((Glycemia) rawLogs.get(j)).getInspectDate()) &&
                                    glycemia.getMetricsAttributeMap().getType().equals(((Glycemia) rawLogs.get(j)).getMetricsAttributeMap().getType())) {
                                repeat = true;
                            }
                        }
                    }
                    if (repeat) {
                        continue;
                    }

                    // Type 2 readings are abnormal above 7.8 or below 3.9, and type 1 readings
                    // above 6.0 or below 2.8. For example, a type 1 value of 6.5 is added while a
                    // type 2 value of 6.5 is not. A value can cross only one bound, so each record
                    // is added at most once.
                    if ("2".equals(glycemia.getMetricsAttributeMap().getType())) {
                        String value = glycemia.getMetricsAttributeMap().getGlycemia();
                        if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 7.8) {
                            abnormalLogs.add(glycemia);
                        }
                    }
                    if ("1".equals(glycemia.getMetricsAttributeMap().getType())) {
                        String value = glycemia.getMetricsAttributeMap().getGlycemia();
                        if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 6.0) {
                            abnormalLogs.add(glycemia);
                        }
                    }

                    if ("2".equals(glycemia.getMetricsAttributeMap().getType())) {
                        String value = glycemia.getMetricsAttributeMap().getGlycemia();
                        if (!TextUtils.isEmpty(value) && Double.parseDouble(value) < 3.9) {
                            abnormalLogs.add(glycemia);
                        }
                    }
                    if ("1".equals(glycemia.getMetricsAttributeMap().getType())) {
                        String value = glycemia.getMetricsAttributeMap().getGlycemia();
                        if (!TextUtils.isEmpty(value) && Double.parseDouble(value) < 2.8) {
                            abnormalLogs.add(glycemia);
                        }
                    }
                }
                break;
            case BLOODPRESSURE:
                for (int i = 0; i < rawLogs.size(); i++) {
                    BloodPressure bloodPressure = (BloodPressure) rawLogs.get(i);
                    if (i != 0 && bloodPressure.getInspectDate().equals(((BloodPressure) rawLogs.get(i - 1)).getInspectDate())) {
                        continue;
                    }

                    // A reading is abnormal whenever AppHelper's classification of its systolic
                    // and diastolic pair is anything other than the normal label.
                    if (!"正常".equals(AppHelper.classifyBloodPressure(
                            bloodPressure.getMetricsAttributeMap().getHighPressure(),
                            bloodPressure.getMetricsAttributeMap().getLowPressure()))) {
                        abnormalLogs.add(bloodPressure);

                    }
                }
                break;
            case TEMPERATURE:
                for (int i = 0; i < rawLogs.size(); i++) {
                    Temperature temperature = (Temperature) rawLogs.get(i);
                    if (i != 0 && temperature.getInspectDate().equals(((Temperature) rawLogs.get(i - 1)).getInspectDate())) {
                        continue;
                    }

                    String value = temperature.getMetricsAttributeMap().getTemperature();
                    // Only temperatures above 37.4 count: 37.5 is added and 37.4 is not, and low
                    // values are never flagged.
                    if (!TextUtils.isEmpty(value) && Double.parseDouble(value) > 37.4) {
                        abnormalLogs.add(temperature);
                    }
                }
                break;
            case SPO2:
                for (int i = 0; i < rawLogs.size(); i++) {
                    OximeterHealthLog oximeterHealthLog = (OximeterHealthLog) rawLogs.get(i);
                    if (i != 0 && oximeterHealthLog.getInspectDate().equals(((OximeterHealthLog) rawLogs.get(i - 1)).getInspectDate())) {
                        continue;
                    }

                    String minValue = oximeterHealthLog.getMetricsAttributeMap().getMinValue();
                    String maxValue = oximeterHealthLog.getMetricsAttributeMap().getMaxValue();
                    // A reading is abnormal when its minimum, or its maximum if present, lies
                    // outside 94 to 100 inclusive. For example, a minimum of 93 is added, while a
                    // minimum of 95 with a maximum of 99 is not. Records without a minimum are
                    // never checked.
                    if (!TextUtils.isEmpty(minValue)) {
                        if (Float.parseFloat(minValue) < 94f || Float.parseFloat(minValue) > 100f ||
                                (!TextUtils.isEmpty(maxValue) && (Float.parseFloat(maxValue) < 94f || Float.parseFloat(maxValue) > 100f))) {
                            abnormalLogs.add(oximeterHealthLog);
                        }
                    }
                }
                break;
            case PRBMP:
                for (int i = 0; i < rawLogs.size(); i++) {
                    OximeterHealthLog oximeterHealthLog = (OximeterHealthLog) rawLogs.get(i);
                    if (i != 0 && oximeterHealthLog.getInspectDate().equals(((OximeterHealthLog) rawLogs.get(i - 1)).getInspectDate())) {
                        continue;
                    }

                    String minValue = oximeterHealthLog.getMetricsAttributeMap().getMinValue();
                    String maxValue = oximeterHealthLog.getMetricsAttributeMap().getMaxValue();
                    if (!TextUtils.isEmpty(minValue)) {
                        // Same rule with bounds of 60 to 100: for example, a minimum of 58 is
                        // added, while 72 with a maximum of 90 is not.
                        if (Float.parseFloat(minValue) < 60f || Float.parseFloat(minValue) > 100f ||
                                (!TextUtils.isEmpty(maxValue) && (Float.parseFloat(maxValue) < 60f || Float.parseFloat(maxValue) > 100f))) {
                            abnormalLogs.add(oximeterHealthLog);
                        }
                    }
                }
                break;
            case PI:
                for (int i = 0; i < rawLogs.size(); i++) {
                    OximeterHealthLog oximeterHealthLog = (OximeterHealthLog) rawLogs.get(i);
                    if (i != 0 && oximeterHealthLog.getInspectDate().equals(((OximeterHealthLog) rawLogs.get(i - 1)).getInspectDate())) {
                        continue;
                    }

                    String minValue = oximeterHealthLog.getMetricsAttributeMap().getMinValue();
                    String maxValue = oximeterHealthLog.getMetricsAttributeMap().getMaxValue();
                    if (!TextUtils.isEmpty(minValue)) {
                        // Same rule with bounds of 1 to 100: for example, a minimum of 0.5 is
                        // added, while 2 is not.
                        if (Float.parseFloat(minValue) < 1f || Float.parseFloat(minValue) > 100f ||
                                (!TextUtils.isEmpty(maxValue) && (Float.parseFloat(maxValue) < 1f || Float.parseFloat(maxValue) > 100f))) {
                            abnormalLogs.add(oximeterHealthLog);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Returns the same list object the field holds, which the adapter then displays.
        return abnormalLogs;
    }

    /**
     * Shows one line of text per abnormal record, built according to logType, with top and bottom
     * rule views hidden at the ends of the list.
     */
    private class AbnormalAdapter extends ListDataAdapter<BaseHealthLog> {

        public AbnormalAdapter(Context context, List<BaseHealthLog> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // Inflates a row only when no recycled view is passed in, and keeps the holder in the
            // view's tag so recycled rows skip findViewById.
            if (view == null) {
                view = mInflater.inflate(R.layout.view_health_log_viewer_list_item, null);
                viewHolder = new ItemViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) view.getTag();
            }

            switch (logType) {
                case WEIGHT:
                    // The casts here depend on the list coming from rawLogs through
                    // buildAbnormalList for the same logType.
                    Weight weight = (Weight) getItem(position);
                    viewHolder.titleText.setText(weight.getInspectDate() + "  体重"
                            + weight.getMetricsAttributeMap().getWeight());
                    break;
                case TEMPERATURE:
                    Temperature temperature = (Temperature) getItem(position);
                    viewHolder.titleText.setText(temperature.getInspectDate() + "  " + logType.getName()
                            + temperature.getMetricsAttributeMap().getTemperature());
                    break;
                case GLYCEMIA:
                    Glycemia glycemia = (Glycemia) getItem(position);
                    // In this list, type 2 is labelled postprandial and type 1 fasting, and the
                    // value follows the label with no separator.
                    if ("2".equals(glycemia.getMetricsAttributeMap().getType())) {// 餐后血糖
                        viewHolder.titleText.setText(glycemia.getInspectDate() + "  餐后血糖"
                                + glycemia.getMetricsAttributeMap().getGlycemia());
                    }
                    if ("1".equals(glycemia.getMetricsAttributeMap().getType())) {// 空腹血糖
                        viewHolder.titleText.setText(glycemia.getInspectDate() + "  空腹血糖"
                                + glycemia.getMetricsAttributeMap().getGlycemia());
                    }
                    break;
                case BLOODPRESSURE:
                    BloodPressure bloodPressure = (BloodPressure) getItem(position);
                    viewHolder.titleText.setText(bloodPressure.getInspectDate() + "  高压"
                            + bloodPressure.getMetricsAttributeMap().getHighPressure()
                            + " 低压" + bloodPressure.getMetricsAttributeMap().getLowPressure());
                    break;
                case SPO2:
                case PRBMP:
                case PI:
                    OximeterHealthLog oximeter = (OximeterHealthLog) getItem(position);
                    // Oximeter rows show the type name followed by minimum/maximum.
                    viewHolder.titleText.setText(oximeter.getInspectDate() + "  " + logType.getName()
                            + oximeter.getMetricsAttributeMap().getMinValue() + "/" +
                            oximeter.getMetricsAttributeMap().getMaxValue());
                    break;
                // The lab-style types have no case here, and buildAbnormalList adds none of them.
                default:
                    break;
            }

            // The first row hides its top line and the last row hides its bottom line, so a
            // single-row list hides both.
            if (position == 0) {
                viewHolder.topLine.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.topLine.setVisibility(View.VISIBLE);
            }
            if (position == getCount() - 1) {
                viewHolder.bottomLine.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Holds the three child views of a row, found once per inflated row and reused through the
     * view tag.
     */
    static class ItemViewHolder {
        TextView titleText;
        View topLine;
        View bottomLine;

        public ItemViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.health_log_viewer_drawer_list_item_text);
            topLine = view.findViewById(R.id.health_log_viewer_drawer_list_item_top_line);
            bottomLine = view.findViewById(R.id.health_log_viewer_drawer_list_item_bottom_line);
        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class; there is nothing of this activity's own to release.
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int actionId, String message) {
        // Passes the action straight to SlideAnimActivity with no handling of its own.
        super.onActionArrived(actionId, message);
    }
}
