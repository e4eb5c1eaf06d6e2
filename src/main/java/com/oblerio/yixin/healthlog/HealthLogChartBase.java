/*
 * Holds the shared chart logic for the health log chart views. Subclasses first call
 * createRenderer and applyAxisSettings to fix styling and axis ranges, then call one of the
 * build…Dataset methods from createView. Every builder walks one Date array per title, looks for a
 * record whose parsed inspect date has exactly the same millisecond time as each day, and adds
 * that record's parsed value as a point. A series that gets no points is filled with zeros so that
 * it still spans the X range. Text sizes, point size and margins are scaled by the screen density
 * read in the constructor.
 */
package com.oblerio.yixin.healthlog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.BloodPressure;
import com.oblerio.yixin.core.model.Glycemia;
import com.oblerio.yixin.core.model.OtherHealthLog;
import com.oblerio.yixin.core.model.OximeterHealthLog;
import com.oblerio.yixin.core.model.Step;
import com.oblerio.yixin.core.model.Temperature;
import com.oblerio.yixin.core.model.Weight;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 图表视图组件基类
 */
public abstract class HealthLogChartBase implements ChartViewProvider {

    private Context context;
    /**
     * Multiplier applied to every text size together with density; with 2, an axis title is 2 * 5
     * * density pixels.
     */
    private int textScale = 2; // 缩放比例
    /**
     * Pixels per density-independent pixel, e.g. 3.0 on a high-density screen; it scales every
     * size set in applyRendererStyle.
     */
    private float density; // 密度,根据不同手机有所区别

    public HealthLogChartBase(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 按日期构建体重数据集
     */
    protected XYMultipleSeriesDataset buildWeightDataset(String[] titles, List<Date[]> dates,List<Weight> singleLegendWeight)
            throws NumberFormatException, ParseException {
        // Builds one TimeSeries per title, using dates.get(i) as that series' X values. dates must
        // therefore hold at least titles.length arrays.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] xValue = dates.get(i);
            int seriesLength = xValue.length;
            // Each day scans all records and re-parses each inspect date, so the work grows with
            // days times records. An inspect date that cannot be parsed raises ParseException,
            // which reaches the caller.
            for (int k = 0; k < seriesLength; k++) {
                if(singleLegendWeight != null){
                    for(int j = 0;j < singleLegendWeight.size();j++){
                        // Only exact millisecond equality matches, so a record whose date carries
                        // a time of day other than the day value's time is never plotted.
                        if(xValue[k].getTime() == DateUtils.parseDateOrThrow(singleLegendWeight.get(j).getInspectDate()).getTime()){
                            series.add(xValue[k], Double.parseDouble(singleLegendWeight.get(j).getMetricsAttributeMap().getWeight()));
                            // The break keeps only the first matching record in list order when
                            // several records share a day.
                            break;
                        }
                    }
                }

            }
            // Example for a 30-day month: records on two days give a 2-point series, while no
            // records give 30 zero points. The zero points keep the line spanning the whole X
            // range.
            if (series.getItemCount() == 0) {// 初始化X轴左范围的无效数据
                for (int k = 0; k < seriesLength; k++) {
                    series.add(xValue[k], 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 按日期构建体温数据集
     */
    protected XYMultipleSeriesDataset buildTemperatureDataset(String[] titles, List<Date[]> dates,List<Temperature> singleLegendTemperature)
            throws NumberFormatException, ParseException {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] xValue = dates.get(i);
            int seriesLength = xValue.length;
            for (int k = 0; k < seriesLength; k++) {
                if(singleLegendTemperature != null){
                    for(int j = 0;j < singleLegendTemperature.size();j++){
                        if(xValue[k].getTime() == DateUtils.parseDateOrThrow(singleLegendTemperature.get(j).getInspectDate()).getTime()){
                            series.add(xValue[k], Double.parseDouble(singleLegendTemperature.get(j).getMetricsAttributeMap().getTemperature()));
                            break;
                        }
                    }
                }

            }
            if (series.getItemCount() == 0) {// 初始化X轴左范围的无效数据
                for (int k = 0; k < seriesLength; k++) {
                    series.add(xValue[k], 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 按日期构建血糖数据集,第一条为类型"2",最后一条为类型"1"
     */
    protected XYMultipleSeriesDataset buildGlycemiaDataset(String[] titles, List<Date[]> dates,List<Glycemia> singleLegendGlycemia)
            throws NumberFormatException, ParseException {
        // Same day-matching loop as the weight builder, except that each record must also carry
        // the type that belongs to the series.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] xValue = dates.get(i);
            int seriesLength = xValue.length;
            for (int k = 0; k < seriesLength; k++) {
                if(singleLegendGlycemia != null){
                    for(int j = 0;j < singleLegendGlycemia.size();j++){
                        // The type is read before the date check, so every record in the scan must
                        // have a metrics attribute map.
                        String isAfter = singleLegendGlycemia.get(j).getMetricsAttributeMap().getType();
                        // With two titles, series 0 takes only type "2" and series 1 only type
                        // "1". With a single title, i is both 0 and length - 1, so either type
                        // matches. Records of the wrong type do not stop the scan, so a later
                        // same-day record of the right type can still be found.
                        if(i == 0 && xValue[k].getTime() == DateUtils.parseDateOrThrow(singleLegendGlycemia.get(j).getInspectDate()).getTime() && "2".equals(isAfter)){
                            series.add(xValue[k], Double.parseDouble(singleLegendGlycemia.get(j).getMetricsAttributeMap().getGlycemia()));
                            break;
                        }else if(i == length-1 && xValue[k].getTime() == DateUtils.parseDateOrThrow(singleLegendGlycemia.get(j).getInspectDate()).getTime() && "1".equals(isAfter)){
                            series.add(xValue[k], Double.parseDouble(singleLegendGlycemia.get(j).getMetricsAttributeMap().getGlycemia()));
                            break;
                        }
                    }
                }

            }
            if (series.getItemCount() == 0) {// 初始化X轴左范围的无效数据
                for (int k = 0; k < seriesLength; k++) {
                    series.add(xValue[k], 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 按日期构建血压数据集,第一条为高压,最后一条为低压
     */
    protected XYMultipleSeriesDataset buildBloodPressureDataset(String[] titles, List<Date[]> dates,List<BloodPressure> singleLegendBloodPressure)
            throws NumberFormatException, ParseException {
        // For each day, the first record whose date matches supplies the value: high pressure for
        // the first series, low pressure for the last.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] xValue = dates.get(i);
            int seriesLength = xValue.length;
            for (int k = 0; k < seriesLength; k++) {
                if(singleLegendBloodPressure != null){
                    for(int j = 0;j < singleLegendBloodPressure.size();j++){
                        if(xValue[k].getTime() == DateUtils.parseDateOrThrow(singleLegendBloodPressure.get(j).getInspectDate()).getTime()){
                            // With a single title only high pressure is plotted. With three or
                            // more titles, the middle series match days but add nothing and end up
                            // as zero-filled lines.
                            if(i == 0){
                                series.add(xValue[k], Double.parseDouble(singleLegendBloodPressure.get(j).getMetricsAttributeMap().getHighPressure()));
                            }else if(i == length-1){
                                series.add(xValue[k], Double.parseDouble(singleLegendBloodPressure.get(j).getMetricsAttributeMap().getLowPressure()));
                            }
                            // The break runs whether or not a point was added, so later records on
                            // the same day are ignored.
                            break;
                        }
                    }
                }

            }
            if (series.getItemCount() == 0) {// 初始化X轴左范围的无效数据
                for (int k = 0; k < seriesLength; k++) {
                    series.add(xValue[k], 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 按日期构建其它健康指标数据集
     */
    protected XYMultipleSeriesDataset buildOtherDataset(String[] titles, List<Date[]> dates,List<OtherHealthLog> singleLegendHealthLog)
            throws NumberFormatException, ParseException {
        // Single-value variant: every matching record contributes getValue() parsed as a double. A
        // non-numeric value throws NumberFormatException to the caller.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] xValue = dates.get(i);
            int seriesLength = xValue.length;
            for (int k = 0; k < seriesLength; k++) {
                if(singleLegendHealthLog != null){
                    for(int j = 0;j < singleLegendHealthLog.size();j++){
                        if(xValue[k].getTime() == DateUtils.parseDateOrThrow(singleLegendHealthLog.get(j).getInspectDate()).getTime()){
                            series.add(xValue[k], Double.parseDouble(singleLegendHealthLog.get(j).getMetricsAttributeMap().getValue()));
                            break;
                        }
                    }
                }

            }
            if (series.getItemCount() == 0) {// 初始化X轴左范围的无效数据
                for (int k = 0; k < seriesLength; k++) {
                    series.add(xValue[k], 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 按日期构建步数数据集
     */
    protected XYMultipleSeriesDataset buildStepDataset(String[] titles, List<Date[]> dates,List<Step> singleLegendStepHealthLog)
            throws NumberFormatException, ParseException {
        // Same matching as the other builders, plotting the count attribute. A count such as
        // "8000" becomes the double 8000.0.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] xValue = dates.get(i);
            int seriesLength = xValue.length;
            for (int k = 0; k < seriesLength; k++) {
                if(singleLegendStepHealthLog != null){
                    for(int j = 0;j < singleLegendStepHealthLog.size();j++){
                        if(xValue[k].getTime() == DateUtils.parseDateOrThrow(singleLegendStepHealthLog.get(j).getInspectDate()).getTime()){
                            series.add(xValue[k], Double.parseDouble(singleLegendStepHealthLog.get(j).getMetricsAttributeMap().getCount()));
                            break;
                        }
                    }
                }

            }
            if (series.getItemCount() == 0) {// 初始化X轴左范围的无效数据
                for (int k = 0; k < seriesLength; k++) {
                    series.add(xValue[k], 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 按日期构建血氧数据集,第一条为最小值,最后一条为最大值
     */
    protected XYMultipleSeriesDataset buildOximeterDataset(String[] titles, List<Date[]> dates,List<OximeterHealthLog> singleLegendOximeterLog)
            throws NumberFormatException, ParseException {
        // The first series plots the minimum value and the last series the maximum value, from the
        // first record dated on each day.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            TimeSeries series = new TimeSeries(titles[i]);
            Date[] xValue = dates.get(i);
            int seriesLength = xValue.length;
            for (int k = 0; k < seriesLength; k++) {
                if(singleLegendOximeterLog != null){
                    for(int j = 0;j < singleLegendOximeterLog.size();j++){
                        if(xValue[k].getTime() == DateUtils.parseDateOrThrow(singleLegendOximeterLog.get(j).getInspectDate()).getTime()){
                            if(i == 0){
                                series.add(xValue[k], Double.parseDouble(singleLegendOximeterLog.get(j).getMetricsAttributeMap().getMinValue()));
                            }else if(i == length-1 && !TextUtils.isEmpty(singleLegendOximeterLog.get(j).getMetricsAttributeMap().getMaxValue())){
                                series.add(xValue[k], Double.parseDouble(singleLegendOximeterLog.get(j).getMetricsAttributeMap().getMaxValue()));
                            }
                            break;
                        }
                    }
                }

            }
            // If every matching record lacked a maximum, the maximum series gets a zero for every
            // day of the month.
            if (series.getItemCount() == 0) {// 初始化X轴左范围的无效数据
                for (int k = 0; k < seriesLength; k++) {
                    series.add(xValue[k], 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 创建多序列渲染器
     */
    protected XYMultipleSeriesRenderer createRenderer(int[] col, PointStyle[] style) {
        // Creates a fresh renderer per call, so charts never share styling state.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        applyRendererStyle(renderer, col, style);
        return renderer;
    }

    /**
     * 设置渲染器样式及各序列的颜色和点样式
     */
    protected void applyRendererStyle(XYMultipleSeriesRenderer renderer, int[] col, PointStyle[] style) {
        // Example at density 3: axis titles and legend get 2 * 5 * 3 = 30 px, chart title and
        // labels get (int)(2 * 6.7 * 3) = 40 px, and points get a 7.5 px radius.
        renderer.setAxisTitleTextSize(textScale * 5 * density);// 轴的字体(底部单位)
        renderer.setChartTitleTextSize((int) (textScale * 6.7 * density));// 这个是
        // 标题
        renderer.setLabelsColor(context.getResources().getColor(
                R.color.common_health_log_value));
        renderer.setAxesColor(context.getResources().getColor(
                R.color.common_health_log_axis_color));
        renderer.setLabelsTextSize((int) (textScale * 6.7 * density));// 轴上数字字体
        renderer.setLegendTextSize(textScale * 5 * density);
        renderer.setPointSize(density * 2.5f);
        renderer.setXLabelsColor(context.getResources().getColor(R.color.text_time));
        // Only Y axis index 0 gets the label color, which covers the single Y axis these charts
        // use.
        renderer.setYLabelsColor(0,                                 context.getResources().getColor(R.color.text_time));
        renderer.setMarginsColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        // Margins are in achartengine order top, left, bottom, right. At density 3 they become 30,
        // 45, 90 and 24 px; the wide bottom margin leaves room for the X title and the date
        // labels.
        renderer.setMargins(new int[] { (int) (10 * density),
                (int) (15 * density), (int) (30 * density),
                (int) (8 * density) });
        renderer.setShowGrid(true);
        // Adds one series renderer per color, in the same order as the dataset's series, so the
        // color at index i draws series i. style must have at least as many entries as col.
        for (int i = 0, len = col.length; i < len; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(col[i]);
            r.setPointStyle(style[i]);
            r.setFillPoints(true);
            renderer.addSeriesRenderer(r);
        }
    }

    /**
     * 设置标题、坐标轴范围及标签
     */
    protected void applyAxisSettings(XYMultipleSeriesRenderer renderer,                                      String title, String xTitle, String yTitle, double minX, double maxX, double minY, double maxY) {
        // Receives X limits as milliseconds since the epoch, the form the time chart uses for Date
        // values.
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(minX);
        renderer.setXAxisMax(maxX);
        renderer.setYAxisMin(minY);
        renderer.setYAxisMax(maxY);

        // These are suggested label counts; achartengine picks the exact tick values.
        renderer.setYLabels(10);
        renderer.setXLabels(15);
        renderer.setXRoundedLabels(false);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.LEFT);

        // Pan and zoom limits equal the axis range, so the user cannot scroll or zoom out past the
        // month or the fixed Y band.
        renderer.setPanLimits(new double[] { minX, maxX, minY, maxY });
        renderer.setZoomLimits(new double[] { minX, maxX, minY, maxY });
        renderer.setZoomButtonsVisible(false);
    }

}
