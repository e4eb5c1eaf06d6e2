/*
 * Shared base for index-based line charts. Subclasses call createRenderer with one color and point
 * style per series, then applyAxisConfig to set titles, ranges and per-point date labels, and at
 * view time call a build*Dataset method to turn their records into series. Both the renderer
 * labels and the dataset place the k-th record at x = k, so text labels added at 0, 1, 2… line up
 * with the data points. Text and spacing sizes are multiplied by the screen density so they keep a
 * similar physical size across devices.
 */
package com.oblerio.yixin.healthlog.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.BloodPressure;
import com.oblerio.yixin.core.model.Glycemia;
import com.oblerio.yixin.core.model.OtherHealthLog;
import com.oblerio.yixin.core.model.OximeterHealthLog;
import com.oblerio.yixin.core.model.Temperature;
import com.oblerio.yixin.core.model.Weight;
import com.oblerio.yixin.healthlog.ChartViewProvider;

import java.text.ParseException;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 图形的基类
 *
 */
public abstract class BaseChart implements ChartViewProvider {

    /**
     * Kept private; subclasses hold their own reference to the same context.
     */
    private Context context;

    /** 手机densitiy */
    private float density;

    /** 缩放比例 */
    private int scale = 2;

    /**
     * Constructor
     */
    public BaseChart(Context context) {
        // The context must be non-null, since its resources are read here and again when styling
        // the renderer.
        this.context = context;
        // Density is the display scale factor, such as 2.0 or 3.0. It is read once here and
        // multiplies most pixel sizes set in applyRendererStyle.
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 构建体重数据
     */
    protected XYMultipleSeriesDataset buildWeightDataset(String[] titles,
                                                         List<Weight> weights) throws NumberFormatException, ParseException {
        // One series is made per title, each holding every weight at x = its list index and y =
        // the parsed weight string; with two titles the same points appear twice. Non-numeric text
        // throws NumberFormatException, which propagates to the caller. The weights list must be
        // non-null.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            for (int k = 0; k < weights.size(); k++) {

                series.add(k, Double.parseDouble(weights.get(k)
                        .getMetricsAttributeMap().getWeight()));
            }
            // 无数据时
            if (series.getItemCount() == 0) {
                for (int j = 0; j < weights.size(); j++) {
                    series.add(j, 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 构建体温数据
     */
    protected XYMultipleSeriesDataset buildTemperatureDataset(String[] titles,
                                                              List<Temperature> temperatures) throws NumberFormatException,
            ParseException {
        // Same per-title layout as buildWeightDataset, with y taken from each record's temperature
        // string.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            for (int k = 0; k < temperatures.size(); k++) {

                series.add(k, Double.parseDouble(temperatures.get(k)
                        .getMetricsAttributeMap().getTemperature()));
            }
            // 无数据时
            if (series.getItemCount() == 0) {
                for (int j = 0; j < temperatures.size(); j++) {
                    series.add(j, 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 构建血糖数据
     */
    protected XYMultipleSeriesDataset buildGlycemiaDataset(String[] titles,
                                                           List<Glycemia> glycemias) throws NumberFormatException {
        // Same per-title layout as buildWeightDataset, with y parsed from each record's glycemia
        // string.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            for (int k = 0; k < glycemias.size(); k++) {

                series.add(k, Double.parseDouble(glycemias.get(k)
                        .getMetricsAttributeMap().getGlycemia()));
            }
            // 无数据时
            if (series.getItemCount() == 0) {
                for (int j = 0; j < glycemias.size(); j++) {
                    series.add(j, 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 构建血压数据
     */
    protected XYMultipleSeriesDataset buildBloodPressureDataset(String[] titles,
                                                                List<BloodPressure> bloodPressures) throws NumberFormatException,
            ParseException {
        // Series 0 takes each record's high pressure and the last series the low pressure, both at
        // x = record index. With two titles this gives a high and a low line. With one title only
        // the high line is filled, because the i == 0 test comes first.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            int totalNum = bloodPressures.size();
            for (int k = 0; k < totalNum; k++) {
                if (bloodPressures != null) {
                    if (i == 0) {
                        series.add(k, Double.parseDouble(bloodPressures.get(k)
                                .getMetricsAttributeMap().getHighPressure()));
                    } else if (i == length - 1) {
                        series.add(k, Double.parseDouble(bloodPressures.get(k)
                                .getMetricsAttributeMap().getLowPressure()));
                    }
                }
            }
            // 无数据时
            if (series.getItemCount() == 0) {
                // Fills a series that received no points with 0 at every index. This only adds
                // points when the list is non-empty, as for middle series when three or more
                // titles are passed.
                for (int j = 0; j < bloodPressures.size(); j++) {
                    series.add(j, 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 构建其他数据
     */
    protected XYMultipleSeriesDataset buildOtherDataset(String[] titles,
                                                        List<OtherHealthLog> healthLogs) throws NumberFormatException {
        // Same per-title layout as buildWeightDataset, with y parsed from each log's value string.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            for (int k = 0; k < healthLogs.size(); k++) {

                series.add(k, Double.parseDouble(healthLogs.get(k)
                        .getMetricsAttributeMap().getValue()));
            }
            // 无数据时
            if (series.getItemCount() == 0) {
                for (int j = 0; j < healthLogs.size(); j++) {
                    series.add(j, 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 构建血氧数据
     */
    protected XYMultipleSeriesDataset buildOximeterDataset(String[] titles,
                                                           List<OximeterHealthLog> oximeterHealthLogs)
            throws NumberFormatException, ParseException {
        // Series 0 takes each record's minimum value and the last series its maximum, at x =
        // record index. Middle series, when there are three or more titles, are left empty here
        // and zero-filled below.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;
        for (int i = 0; i < length; i++) {
            XYSeries series = new XYSeries(titles[i]);
            int totalNum = oximeterHealthLogs.size();
            for (int k = 0; k < totalNum; k++) {
                if (oximeterHealthLogs != null) {
                    if (i == 0) {
                        series.add(k, Double.parseDouble(oximeterHealthLogs
                                .get(k).getMetricsAttributeMap().getMinValue()));
                    } else if (i == length - 1) {
                        series.add(k, Double.parseDouble(oximeterHealthLogs
                                .get(k).getMetricsAttributeMap().getMaxValue()));
                    }
                }
            }
            // 无数据时
            if (series.getItemCount() == 0) {
                for (int j = 0; j < oximeterHealthLogs.size(); j++) {
                    series.add(j, 0);
                }
            }
            dataset.addSeries(series);
        }
        return dataset;
    }

    /**
     * 构建图表样式
     *
     * @return XYMultipleSeriesRenderer
     */
    protected XYMultipleSeriesRenderer createRenderer(int[] colors, PointStyle[] styles) {
        // Returns a fresh renderer each call. colors and styles are paired by index, one entry per
        // series.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        applyRendererStyle(renderer, colors, styles);
        return renderer;
    }

    /**
     * 图表样式
     */
    protected void applyRendererStyle(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
        // 坐标轴标题文字大小
        renderer.setAxisTitleTextSize(5 * scale * density);
        // 整个表格的标题大小
        renderer.setChartTitleTextSize((int) (6.7 * scale * density));
        // 标签的颜色
        renderer.setLabelsColor(context.getResources().getColor(
                R.color.common_health_log_value));
        // 座标轴颜色
        renderer.setAxesColor(context.getResources().getColor(R.color.text_time));
        // 坐标轴文字大小
        renderer.setLabelsTextSize((int) (5 * scale * density));

        // With scale 2 and density 3.0, legend text is 7 × 2 × 3 = 42 px, axis titles and labels
        // 30 px, and the chart title (int) 40.2 = 40 px.
        renderer.setLegendTextSize(7 * scale * density);
        // 曲线上点的大小
        renderer.setPointSize(3.5f * density);
        // x轴日期文字颜色
        renderer.setXLabelsColor(context.getResources().getColor(
                R.color.text_time));
        // y轴数值文字颜色
        renderer.setYLabelsColor(0, context.getResources().getColor(
                R.color.text_time));
        // 上下左右空白区域的颜色
        renderer.setMarginsColor(Color.WHITE);
        // The background color is painted only when applying it is enabled, so both calls are
        // needed.
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        // 设置 空白区域大小
        renderer.setMargins(new int[]{(int) (10 * density), (int) (15 * density), (int) (30 * density), (int) (8 * density)});
        // The margins set above, in the order top, left, bottom, right, come to 30, 45, 90 and 24
        // px at density 3.0.
        renderer.setShowGrid(true);
        // One series renderer is added per color, in order, so renderer i styles dataset series i.
        // styles must have at least as many entries as colors, or styles[i] throws
        // ArrayIndexOutOfBoundsException.
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setColor(colors[i]);
            r.setPointStyle(styles[i]);
            r.setFillPoints(true);

            // Line width is a fixed 4 px and is not multiplied by density, unlike the other sizes.
            r.setLineWidth(4f);
            // 点的数值下方显示数值
            r.setDisplayChartValues(true);
            // Values are drawn beside each point, offset by 5 × density px and sized like the axis
            // labels.
            r.setChartValuesSpacing(5f * density);
            r.setChartValuesTextSize(5 * scale * density);
            renderer.addSeriesRenderer(r);
        }
    }

    /**
     * @param date 日期信息
     */
    protected void applyAxisConfig(XYMultipleSeriesRenderer renderer,
                                   String title, String xTitle, String yTitle, double xMin,
                                   double xMax, double yMin, double yMax, List<String> date) {
        // Sets titles and fixed axis ranges. When date is non-null it supplies one label per
        // point, placed at x = 0, 1, 2…, matching the dataset's x values.
        renderer.setChartTitle(title);
        renderer.setXTitle(xTitle);
        renderer.setYTitle(yTitle);
        renderer.setXAxisMin(xMin);
        renderer.setXAxisMax(xMax);
        renderer.setYAxisMin(yMin);
        renderer.setYAxisMax(yMax);
        // Requests about 10 y-axis labels between yMin and yMax.
        renderer.setYLabels(10);

        if (date != null) {
            for (int i = 0; i < date.size(); i++) {
                // Label i goes at x = i. Each entry must be non-null because formatDateLabel calls
                // length() on it.
                renderer.addXTextLabel(i, formatDateLabel(date.get(i)));
            }
        }

        // Zero automatic numeric labels, so only the text labels added above appear on the x axis.
        renderer.setXLabels(0);
        // 不显示指定日期以外的其他日期
        renderer.setXRoundedLabels(false);
        // 按刻度来对齐X轴标签
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        // 按刻度来对齐Y轴标签
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        // Panning and zooming are confined to the axis ranges plus 0.1 on each side; xMin -0.1 and
        // xMax 4.1 allow -0.2 to 4.2.
        renderer.setPanLimits(new double[]{xMin - 0.1d, xMax + 0.1d,
                yMin - 0.1d, yMax + 0.1d});
        renderer.setZoomLimits(new double[]{xMin - 0.1d, xMax + 0.1d,
                yMin - 0.1d, yMax + 0.1d});
        // 隐藏缩放按钮
        renderer.setZoomButtonsVisible(false);

    }

    /**
     * 格式化日期标签
     */
    private String formatDateLabel(String date) {
        // For 10 characters in a yyyy-MM-dd shape, characters 5 to 9 hold month and day. Each part
        // passes through DateUtils.toSafeIntString, and the two results are joined in order.
        if (date.length() == 10) {
            String[] params = date.substring(5, 10).split("-");
            if (params != null && params.length == 2) {
                StringBuilder sb = new StringBuilder(DateUtils.toSafeIntString(params[0]));
                sb.append("").append(DateUtils.toSafeIntString(params[1]))
                        .append("");
                return sb.toString();
            } else {
                // If that slice does not split into exactly two parts, the raw month-day slice is
                // returned.
                date = date.substring(5, 10);
            }
        } else if (date.length() == 19) {
            // For 19 characters in a yyyy-MM-dd HH:mm:ss shape, month and day are converted as
            // above, and the time part is added on a second line.
            String[] params = date.substring(5, 10).split("-");
            if (params != null && params.length == 2) {
                // temp holds month-day and time. split(" ")[1] needs a space in it, otherwise it
                // throws ArrayIndexOutOfBoundsException.
                String temp = date.substring(5, 19);
                StringBuilder sb = new StringBuilder(DateUtils.toSafeIntString(params[0]));
                sb.append("").append(DateUtils.toSafeIntString(params[1]))
                        .append("").append("\n")
                        .append(temp.split(" ")[1]);
                return sb.toString();
            } else {
                date = date.substring(5, 19);
            }
        }
        // Strings of any other length come back unchanged.
        return date;
    }

}
