// Stand-in for the AChartEngine library (not served by Maven Central): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    public int color = Color.BLUE;
    public PointStyle pointStyle;
    public boolean fillPoints;
    public float lineWidth = 1f;
    public boolean displayChartValues;
    public float chartValuesSpacing;
    public float chartValuesTextSize = 10f;

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The view draws any non-null style as a circle.
     */
    public void setPointStyle(PointStyle style) {
        this.pointStyle = style;
    }

    public void setFillPoints(boolean fill) {
        this.fillPoints = fill;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    public void setChartValuesSpacing(float spacing) {
        this.chartValuesSpacing = spacing;
    }

    public void setChartValuesTextSize(float size) {
        this.chartValuesTextSize = size;
    }
}
