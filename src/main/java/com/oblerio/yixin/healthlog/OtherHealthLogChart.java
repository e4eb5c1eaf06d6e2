/*
 * Plots one month of a generic health metric as a single time series. The constructor turns a
 * year-month string into that month's days and stores the array once, matching the one series
 * title. It then builds a one-color renderer with Y running from 0 to the maximum given by the
 * type. createView passes the days and records to buildOtherDataset and wraps the result in a time
 * chart view, returning null if a value or date fails to parse.
 */
package com.oblerio.yixin.healthlog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.OtherHealthLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 其它健康指标图表组件
 *
 */
public class OtherHealthLogChart extends HealthLogChartBase {

	private Context context;

	private XYMultipleSeriesRenderer renderer = null;

	private List<Date[]> dates = new ArrayList<Date[]>();
	private List<OtherHealthLog> healthLogList = new ArrayList<>();

	private String title, xTitle, yTitle;
	/**
	 * Supplies the chart's Y maximum and the legend title, so it must be non-null before initChart
	 * runs.
	 */
	private HealthLogType type;

	public OtherHealthLogChart(Context context, HealthLogType type,String date, String title, String xTitle, String yTitle, List<OtherHealthLog> singleLegendHealthLog) {
		super(context);
		this.context = context;
		this.title = title;
		this.xTitle = xTitle;
		this.yTitle = yTitle;
		this.healthLogList = singleLegendHealthLog;
		this.type = type;
		loadDateRange(date);
		initChart();
	}

	/**
	 * 加载月份(yyyy-MM)内的日期
	 */
	private void loadDateRange(String date) {
		// Any value other than a seven-character year-month leaves dates empty, so initChart fails
		// on dates.get(0).
		if(!TextUtils.isEmpty(date) && date.length() == 7){
			String[] dats = date.split("-");
			Date[] day = DateUtils.getDatesOfMonth(dats[0],dats[1]);
			dates.add(day);
		}
	}

	/**
	 * 初始化图表渲染器
	 */
	private void initChart() {
		int[] colors = new int[] {
				context.getResources().getColor(R.color.common_yuge_blue)};
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE};

		renderer = createRenderer(colors, styles);

		// The Y range is 0 to type.getMaxValue(), and those bounds also limit pan and zoom.
		applyAxisSettings(renderer, title, xTitle, yTitle,
				dates.get(0)[0].getTime(), dates.get(0)[dates.get(0).length - 1].getTime(), 0.0, type.getMaxValue());

		XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);

	}


	@Override
	public View createView(Context context) {
		try {
			// The single title, the type's name, makes exactly one series, which reads only
			// dates.get(0).
			return ChartFactory.getTimeChartView(this.context,//linechart
					buildOtherDataset(new String[] {type.getName() }, dates, healthLogList),
					renderer, "");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
}
