// Stand-in for the AChartEngine library (not served by Maven Central): axes, labels, colours and the
// series renderers of one chart. This stand-in draws a still chart: pan and zoom settings are accepted and unused.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    public final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    public String chartTitle = "", xTitle = "", yTitle = "";
    public float axisTitleTextSize = 12, chartTitleTextSize = 15, labelsTextSize = 10, legendTextSize = 12, pointSize = 3;
    public int labelsColor = Color.LTGRAY, axesColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
    public int marginsColor = Color.TRANSPARENT, backgroundColor = Color.TRANSPARENT;
    public boolean applyBackgroundColor, showGrid, xRoundedLabels = true;
    public int[] margins = {20, 30, 10, 20};
    public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    public int xLabels = 5, yLabels = 5;
    public Paint.Align xLabelsAlign = Paint.Align.CENTER, yLabelsAlign = Paint.Align.CENTER;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setChartTitle(String title) { chartTitle = title; }
    /**
     * The axis titles, axisTitleTextSize and legendTextSize are stored but never drawn by this
     * stub's view.
     */
    public void setXTitle(String title) { xTitle = title; }
    public void setYTitle(String title) { yTitle = title; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public void setPointSize(float size) { pointSize = size; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public void setAxesColor(int color) { axesColor = color; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    /**
     * The scale argument is ignored, so there is one y label colour for every scale.
     */
    public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public void setShowGrid(boolean show) { showGrid = show; }
    public void setXAxisMin(double min) { xMin = min; }
    public void setXAxisMax(double max) { xMax = max; }
    public void setYAxisMin(double min) { yMin = min; }
    public void setYAxisMax(double max) { yMax = max; }
    public void setXLabels(int count) { xLabels = count; }
    public void setYLabels(int count) { yLabels = count; }
    /**
     * Stored only. The view never reads it and labels x values by its own rule.
     */
    public void setXRoundedLabels(boolean rounded) { xRoundedLabels = rounded; }
    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public void setPanLimits(double[] limits) { }
    public void setZoomLimits(double[] limits) { }
    public void setZoomButtonsVisible(boolean visible) { }
}
