/*
 * Draws a single-series body temperature line chart, "体温", with one x position per reading
 * labelled by its inspect date. The constructor stores its inputs and calls buildChart, which
 * styles a renderer with one color and circle markers. It then fixes the y axis to 35–42 and pads
 * the x range through BaseChart. createView combines that renderer with the dataset from
 * buildTemperatureDataset and passes both to ChartFactory.a, so the renderer must already exist
 * when createView runs.
 */
package com.oblerio.yixin.healthlog.chart;

import android.content.Context;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.Temperature;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TemperatureChart extends BaseChart {

    private Context context;
    private String title;
    private String xTitle;
    private String yTitle;
    private List<Temperature> temperatures = new ArrayList<Temperature>();
    private XYMultipleSeriesRenderer renderer = null;

    public TemperatureChart(Context context, String title, String xTitle, String yTitle,
                            List<Temperature> temperatures) {
        super(context);
        this.context = context;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.temperatures = temperatures;
        // Builds the renderer inside the constructor, after all fields are assigned, so that
        // createView can use it.
        buildChart();
    }

    /**
     * Gives dates in reading order for the x labels; a null or empty list yields null.
     */
    private List<String> getDates() {
        if (temperatures != null && !temperatures.isEmpty()) {
            List<String> dates = new ArrayList<String>();
            for (Temperature temperature : temperatures) {
                dates.add(temperature.getInspectDate());
            }
            return dates;
        }
        return null;
    }

    private void buildChart() {
        int[] colors = {context.getResources().getColor(R.color.common_yuge_blue)};
        PointStyle[] styles = {PointStyle.CIRCLE};

        //创建自己需要样式的XYMultipleSeriesRenderer
        renderer = createRenderer(colors, styles);

        // With 3 readings the x range is -0.1 to 2.1. The y axis is fixed at 35 to 42 whatever the
        // readings are.
        applyAxisConfig(renderer, title, xTitle, yTitle, -0.1, temperatures.size() - 1 + 0.1,
                35, 42, getDates());

        XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
    }

    @Override
    public View createView(Context context) {
        //得到你的图表内容View
        View newLineView = null;
        try {
            // A NumberFormatException or ParseException is printed and null is returned; any other
            // exception propagates to the caller.
            newLineView = ChartFactory.a(this.context,
                    buildTemperatureDataset(new String[]{"体温"}, temperatures), renderer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newLineView;
    }
}
