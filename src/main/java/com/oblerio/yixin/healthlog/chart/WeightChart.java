/*
 * Draws a single-series body weight line chart, "体重", with one x position per record labelled by
 * its inspect date. The constructor stores its inputs and calls buildChart, which styles a
 * one-color renderer with circle markers and sets a fixed 10–120 y axis through BaseChart.
 * createView joins the renderer with the dataset from buildWeightDataset via ChartFactory.a. This
 * works because the renderer is built in the constructor.
 */
package com.oblerio.yixin.healthlog.chart;

import android.content.Context;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.Weight;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class WeightChart extends BaseChart {

    private Context context;
    private String title;
    private String xTitle;
    private String yTitle;
    private List<Weight> weights = new ArrayList<Weight>();
    private XYMultipleSeriesRenderer renderer = null;

    public WeightChart(Context context, String title, String xTitle, String yTitle, List<Weight> weights) {
        super(context);
        this.context = context;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.weights = weights;
        // Called once all fields are set, so that the renderer is ready before createView.
        buildChart();
    }

    /**
     * Returns dates in record order to match x positions 0..n-1, and null for a null or empty
     * list.
     */
    private List<String> getDates() {
        if (weights != null && !weights.isEmpty()) {
            List<String> dates = new ArrayList<String>();
            for (Weight weight : weights) {
                dates.add(weight.getInspectDate());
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

        // With 4 records the x range is -0.1 to 3.1. The y axis is fixed at 10 to 120.
        applyAxisConfig(renderer, title, xTitle, yTitle, -0.1, weights.size() - 1 + 0.1,
                10, 120, getDates());

        XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
    }

    @Override
    public View createView(Context context) {
        //得到你的图表内容View
        View newLineView = null;
        try {
            // A NumberFormatException or ParseException only prints its trace, and the method then
            // returns null.
            newLineView = ChartFactory.a(this.context,
                    buildWeightDataset(new String[]{"体重"}, weights), renderer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newLineView;
    }
}
