/*
 * Builds a month-long time chart of blood pressure readings with two lines. The constructor turns
 * a year-month string into that month's day dates. It then sets up a renderer whose X range runs
 * from the first to the last day and whose Y range is 40 to 250. createView later asks the base
 * class to match records to days, putting high pressure in the first series and low pressure in
 * the second. It then wraps the dataset and the renderer in a time chart view. The month array is
 * stored twice because the dataset builder reads one date array per series title.
 */
package com.oblerio.yixin.healthlog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.BloodPressure;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 血压图表视图组件
 */
public class BloodPressureChart extends HealthLogChartBase {

    private Context context;

    private XYMultipleSeriesRenderer renderer = null;

    /**
     * One Date array per series, read by index in buildBloodPressureDataset; both entries are the
     * same month array.
     */
    private List<Date[]> dates = new ArrayList<Date[]>();
    private List<BloodPressure> bloodPressureList = new ArrayList<>();

    private String title, xTitle, yTitle;

    public BloodPressureChart(Context context,String date,String title,String xTitle,String yTitle, List<BloodPressure> singleLegendBloodPressureList) {
        super(context);
        this.context = context;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.bloodPressureList = singleLegendBloodPressureList;
        loadDateRange(date);
        initChart();
    }

    /**
     * 加载月份(yyyy-MM)内的日期
     */
    private void loadDateRange(String date) {
        // Only a seven-character value is split on the hyphen into year and month. Any other value
        // leaves dates empty, and initChart's dates.get(0) then throws IndexOutOfBoundsException.
        if(!TextUtils.isEmpty(date) && date.length() == 7){
            String[] dats = date.split("-");
            Date[] day = DateUtils.getDatesOfMonth(dats[0],dats[1]);
            dates.add(day);
            dates.add(day);
        }
    }

    /**
     * 初始化图表渲染器
     */
    private void initChart() {
        // Colors are matched to series by index: the first color draws the high-pressure series
        // and the second the low-pressure series.
        int[] colors = new int[] {
                context.getResources().getColor(R.color.common_health_log_line_postprandial_glycemia),
                context.getResources().getColor(R.color.common_health_log_line_fasting_glycemia)};
        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE };

        renderer = createRenderer(colors, styles);

        // The X limits are the millisecond times of the month's first and last day, so pan and
        // zoom stay inside that month.
        applyAxisSettings(renderer, title, xTitle, yTitle,
                dates.get(0)[0].getTime(), dates.get(0)[dates.get(0).length - 1].getTime(), 40.0, 250.0);

        XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);

    }

    @Override
    public View createView(Context context) {
        // A non-numeric reading or an unparsable inspect date is only printed, and the method
        // returns null instead of a view.
        try {
            return ChartFactory.getTimeChartView(this.context,// linechart
                    buildBloodPressureDataset(new String[] { "", "" }, dates, bloodPressureList),
                    renderer, "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
