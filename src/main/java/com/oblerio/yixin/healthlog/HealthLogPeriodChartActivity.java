/*
 * Shows a trend chart for one health-log type over a period that ends at a chosen date. onCreate
 * reads the date, the type and the account from the Intent extras. The date panel and the period
 * selector each rewrite the range fields date and queryDate, then call loadChartData, which
 * fetches records from queryDate to date and keeps the reply in chartData. showChart builds the
 * chart from chartData through createChartView, so the glycemia fasting/postprandial toggle
 * redraws from that list without a new fetch. initTitleBar must run before updateTitle, and
 * initViews before loadChartData, because each later step uses objects the earlier one creates.
 */
package com.oblerio.yixin.healthlog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.Glycemia;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.healthlog.chart.BaseChart;
import com.oblerio.yixin.healthlog.chart.BloodPressureChart;
import com.oblerio.yixin.healthlog.chart.GlycemiaChart;
import com.oblerio.yixin.healthlog.chart.GlycemiaChart2;
import com.oblerio.yixin.healthlog.chart.OtherHealthLogChart;
import com.oblerio.yixin.healthlog.chart.TemperatureChart;
import com.oblerio.yixin.healthlog.chart.WeightChart;
import com.oblerio.yixin.healthlog.view.DatePickerPanel;
import com.oblerio.yixin.healthlog.view.HealthLogChartPeriodSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * 周期趋势图Activity
 */
public class HealthLogPeriodChartActivity extends SlideAnimActivity implements View.OnClickListener {
	/**
	 * End of the query range; it becomes today when the Intent passes no date.
	 */
	private String date; // 选中的日期
	/**
	 * Date as passed in the Intent, possibly empty; the date panel is also built from it.
	 */
	private String selectedDate; // 刚开始进入时候的日期
	private HealthLogType healthLogType; // 类型
	// 周期选择器
	private HealthLogChartPeriodSelector periodSelector;
	// 日期选择器
	private DatePickerPanel dateGallery;
	private LinearLayout chartContainer; // 画图曲线区域
	/**
	 * Start of the query range: equal to date for one day, otherwise date minus 7, 30 or 90 days,
	 * as the period selector sets it.
	 */
	private String queryDate = null;
	private TitleBar titleBar;
	private LoadingDialog loadingDialog;
	private View noResultView;
	private LinearLayout glycemiaSelectLayout;

	private TextView postprandialGlycemiaView;
	private TextView fastingGlycemiaView;

	/**
	 * Reply of the last successful fetch; it stays null until the first reply arrives, and
	 * showChart skips drawing while it is null.
	 */
	private List<?> chartData = null; // 用于图表的数据
	private BaseChart chartView; // 统计图
	private String accountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_health_log_chart);

		if (getIntent() != null) {
			selectedDate = getIntent().getStringExtra("health_log_chart_selected_date");
			// The type extra is required, because updateTitle and loadChartData call methods on it
			// without a null check.
			healthLogType = (HealthLogType) getIntent().getSerializableExtra(
					"health_log_chart_selected_health_log_type");
			accountId = getIntent().getStringExtra("accountId");
		}

		initDate();
		initTitleBar();
		updateTitle(healthLogType);
		initViews();
		loadChartData();
	}

	private void initDate() {
		if (TextUtils.isEmpty(selectedDate)) {
			date = DateUtils.getToday();
		} else {
			date = selectedDate;
		}
		// Both ends start on the same day, so the first load covers a single day.
		queryDate = date;
	}

	private void initTitleBar() {
		titleBar = new TitleBar(mActivity);
		titleBar.alignTitleLeft();
	}

	private void updateTitle(HealthLogType type) {
		titleBar.setTitle(type.getName() + "趋势图");
	}

	private void initViews() {
		loadingDialog = LoadingDialog.create(mActivity);
		loadingDialog.setCancelable(true);
		noResultView = findViewById(R.id.view_no_result);
		glycemiaSelectLayout = (LinearLayout) findViewById(R.id.ll_chose_glycemia);
		// The fasting/postprandial switch is made visible only for glycemia; for other types it
		// keeps its layout default.
		if (healthLogType == HealthLogType.GLYCEMIA) {
			glycemiaSelectLayout.setVisibility(View.VISIBLE);
		}
		postprandialGlycemiaView = (TextView) findViewById(R.id.tv_chose_postprandial_glycemia);
		fastingGlycemiaView = (TextView) findViewById(R.id.tv_chose_fasting_glycemia);
		chartContainer = (LinearLayout) findViewById(R.id.ll_chart_view_container);

		postprandialGlycemiaView.setOnClickListener(this);
		fastingGlycemiaView.setOnClickListener(this);
		postprandialGlycemiaView.setFocusable(true);
		postprandialGlycemiaView.setSelected(true);

		// Postprandial ("2") is the first filter, which matches the view marked selected above;
		// "1" is fasting.
		setGlycemiaType("2");

		dateGallery = new DatePickerPanel(mActivity, selectedDate, new DatePickerPanel.DateSelectListener() {

			@Override
			public void onDateSelected(String date) {
				HealthLogPeriodChartActivity.this.date = date;
				HealthLogPeriodChartActivity.this.queryDate = HealthLogPeriodChartActivity.this.date;
				if (periodSelector != null) {
					// A newly picked end date also resets the period selector, and queryDate was
					// just set equal to date, so the next load covers that one day.
					periodSelector.resetSelection();
				}
				loadChartData();
			}
		});

		periodSelector = new HealthLogChartPeriodSelector(mActivity,
				new HealthLogChartPeriodSelector.OnPeriodChangedListener() {

			@Override
			public void onPeriodChanged(HealthLogChartPeriodSelector.PeriodType type) {
				// Each period counts back from the current end date and leaves that date
				// unchanged; for example, SENVEN_DAY with end date D queries from D minus 7 days
				// up to D.
				switch (type) {
				case ONE_DAY:
					HealthLogPeriodChartActivity.this.queryDate = HealthLogPeriodChartActivity.this.date;
					break;
				case SENVEN_DAY:
					HealthLogPeriodChartActivity.this.queryDate = DateUtils.getDateDaysAgo(
							HealthLogPeriodChartActivity.this.date, 7);
					break;
				case THIRTY_DAY:
					HealthLogPeriodChartActivity.this.queryDate = DateUtils.getDateDaysAgo(
							HealthLogPeriodChartActivity.this.date, 30);
					break;
				case NINETY_DAY:
					HealthLogPeriodChartActivity.this.queryDate = DateUtils.getDateDaysAgo(
							HealthLogPeriodChartActivity.this.date, 90);
					break;
				default:
					break;
				}
				loadChartData();
			}
		});
	}

	private void loadChartData() {
		clearChartContainer();

		loadingDialog.show();
		// Requests records for this type's metrics id between queryDate and date for accountId.
		// The previous chart was removed just before, so no stale curve stays visible while the
		// request runs.
		BusinessLogic.fetchHealthLogHistory(accountId, healthLogType.getmMetricsId(), queryDate, date, 10000,
				new ResultCallback() {
					@Override
					public void onSuccess(Object object) {
						handleSuccess((List<?>) object);
					}

					public void handleSuccess(List<?> list) {
						// Replies that arrive once the Activity is finishing are dropped before
						// they touch the dialog or any view.
						if (isFinishing()) {
							return;
						}
						loadingDialog.dismiss();

						chartData = list;

						// chartData takes the new value even when it is null or empty, so a later
						// glycemia toggle works from this reply.
						if (chartData == null || chartData.isEmpty()) {
							noResultView.setVisibility(View.VISIBLE);
							ToastUtils.showBottom(mActivity, "暂无记录");
						} else {
							noResultView.setVisibility(View.GONE);
							showChart();
						}
					}

					@Override
					public void onFail(int code, String error) {
						// The old chart was already cleared before the request, so after a failure
						// only the toast remains, showing the server message or a default text.
						loadingDialog.dismiss();
						ToastUtils.showBottom(mActivity,
								TextUtils.isEmpty(error) ? "获取失败，请稍后再试" : error);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_chose_fasting_glycemia:
				fastingGlycemiaView.setFocusable(true);
				fastingGlycemiaView.setSelected(true);
				postprandialGlycemiaView.setFocusable(false);
				postprandialGlycemiaView.setSelected(false);
				// Changing the glycemia filter only rebuilds the chart from chartData; no new
				// request is made.
				setGlycemiaType("1");
				showChart();
				break;
			case R.id.tv_chose_postprandial_glycemia:
				postprandialGlycemiaView.setFocusable(true);
				postprandialGlycemiaView.setSelected(true);
				fastingGlycemiaView.setFocusable(false);
				fastingGlycemiaView.setSelected(false);
				setGlycemiaType("2");
				showChart();
				break;
			default:
				break;
		}
	}

	public String getGlycemiaType() {
		return glycemiaType;
	}

	public void setGlycemiaType(String glycemiaType) {
		this.glycemiaType = glycemiaType;
	}

	/**
	 * Filter code compared with each glycemia record's attribute type: "2" for postprandial, "1"
	 * for fasting.
	 */
	private String glycemiaType;

	private void showChart() {
		chartContainer.removeAllViews();
		// 数据尚未加载成功时不绘制
		if (chartData == null) {
			return;
		}

		// A new chart object is built on every call; the old view was removed above.
		chartView = createChartView();
		chartContainer.addView(chartView.createView(mActivity), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void clearChartContainer() {
		chartContainer.removeAllViews();
	}

	/**
	 * Picks the chart class and unit from healthLogType; for any type that no branch names, it
	 * returns null.
	 */
	private BaseChart createChartView() {
		BaseChart c = null;
		if (healthLogType == HealthLogType.GLYCEMIA) {
			List<Glycemia> data = new ArrayList<Glycemia>();
			// Only glycemia records of the selected type are charted; any filter other than "2"
			// keeps the records of type "1".
			if (TextUtils.equals(getGlycemiaType(), "2")) {
				for (Glycemia glycemia : (List<Glycemia>) chartData) {
					if (TextUtils.equals(glycemia.getMetricsAttributeMap().getType(), "2")) {
						data.add(glycemia);
					}
				}

			} else {
				for (Glycemia glycemia : (List<Glycemia>) chartData) {
					if (TextUtils.equals(glycemia.getMetricsAttributeMap().getType(), "1")) {
						data.add(glycemia);
					}
				}
			}

			c = new GlycemiaChart(mActivity, "", "", "mmol/L", getGlycemiaType(), data);
		} else if (healthLogType == HealthLogType.BLOODPRESSURE) {
			c = new BloodPressureChart(mActivity, "", "", "mmHg", (List) chartData);
		} else if (healthLogType == HealthLogType.TEMPERATURE) {
			c = new TemperatureChart(mActivity, "", "", "℃", (List) chartData);
		} else if (healthLogType == HealthLogType.WEIGHT) {
			c = new WeightChart(mActivity, "", "", "kg", (List) chartData);
		} else if (healthLogType == HealthLogType.UCR || healthLogType == HealthLogType.SCR
				|| healthLogType == HealthLogType.BUN || healthLogType == HealthLogType.BUA
				|| healthLogType == HealthLogType.HBALC || healthLogType == HealthLogType.HCY
				|| healthLogType == HealthLogType.VD) {
			// These lab types share one chart class, which receives the type and the type's own
			// unit.
			c = new OtherHealthLogChart(mActivity, healthLogType, "", "", healthLogType.getmUnit(),
					(List) chartData);
		} else if (healthLogType == HealthLogType.SPO2 
				|| healthLogType == HealthLogType.PRBMP
				|| healthLogType == HealthLogType.PI) {
			// SPO2, PRBMP and PI are drawn with GlycemiaChart2, which is also given the type and
			// its unit.
			c = new GlycemiaChart2(mActivity, healthLogType, "", "",
					healthLogType.getmUnit(), (List) chartData);
		}

		return c;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
