// Stand-in for the AChartEngine library (not served by Maven Central): a view that draws a line chart
// of a dataset with its renderer (background, grid, axes, labels, lines, points and values).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final SimpleDateFormat timeFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Package-private and built from a dataset and renderer, where AChartEngine's view wraps a
     * chart object. Here only ChartFactory creates it.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String timeFormat) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.timeFormat = timeFormat == null ? null
                : new SimpleDateFormat(timeFormat.length() == 0 ? "MM/dd" : timeFormat, Locale.getDefault());
        setMinimumHeight((int) (220 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Unlike AChartEngine, this draws no legend and no x or y axis titles, and it handles no touch
     * panning or zooming.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        int w = getWidth(), h = getHeight();
        int[] m = r.margins;
        float left = m[1] + r.labelsTextSize * 2, top = m[0] + r.chartTitleTextSize, right = w - m[3], bottom = h - m[2];
        if (r.applyBackgroundColor) {
            canvas.drawColor(r.marginsColor);
            paint.setColor(r.backgroundColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        double[] range = range();
        double xSpan = range[1] - range[0] == 0 ? 1 : range[1] - range[0];
        double ySpan = range[3] - range[2] == 0 ? 1 : range[3] - range[2];
        float sx = (float) ((right - left) / xSpan), sy = (float) ((bottom - top) / ySpan);

        paint.setTextSize(r.chartTitleTextSize);
        paint.setColor(r.labelsColor);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(r.chartTitle, w / 2f, m[0] + r.chartTitleTextSize * 0.8f, paint);
        paint.setTextSize(r.labelsTextSize);
        paint.setStrokeWidth(1);
        for (int i = 0; i <= r.yLabels; i++) {
            double y = range[2] + ySpan * i / Math.max(1, r.yLabels);
            float py = bottom - (float) ((y - range[2]) * sy);
            if (r.showGrid) {
                paint.setColor(r.axesColor & 0x40FFFFFF);
                canvas.drawLine(left, py, right, py, paint);
            }
            paint.setColor(r.yLabelsColor);
            // Y labels are always right-aligned and x labels centred. The renderer's xLabelsAlign
            // and yLabelsAlign are never read, unlike AChartEngine.
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(y, false), left - 4, py + r.labelsTextSize / 3, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(r.xLabelsColor);
        if (!r.xTextLabels.isEmpty()) {
            for (java.util.Map.Entry<Double, String> e : r.xTextLabels.entrySet()) {
                canvas.drawText(e.getValue(), left + (float) ((e.getKey() - range[0]) * sx), bottom + r.labelsTextSize * 1.2f, paint);
            }
        }
        for (int i = 0; r.xLabels > 0 && i <= r.xLabels; i++) {
            double x = range[0] + xSpan * i / r.xLabels;
            canvas.drawText(label(x, true), left + (float) ((x - range[0]) * sx), bottom + r.labelsTextSize * 1.2f, paint);
        }
        paint.setColor(r.axesColor);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        for (int s = 0; s < dataset.getSeriesCount() && s < r.seriesRenderers.size(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = r.getSeriesRendererAt(s);
            paint.setColor(sr.color);
            paint.setStrokeWidth(sr.lineWidth);
            paint.setTextSize(sr.chartValuesTextSize);
            float px = 0, py = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = left + (float) ((series.getX(i) - range[0]) * sx);
                float y = bottom - (float) ((series.getY(i) - range[2]) * sy);
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                paint.setStyle(sr.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
                if (sr.pointStyle != null) {
                    canvas.drawCircle(x, y, r.pointSize, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                if (sr.displayChartValues) {
                    canvas.drawText(label(series.getY(i), false), x, y - sr.chartValuesSpacing, paint);
                }
                px = x;
                py = y;
            }
        }
    }

    /** The axis ranges: the renderer's where set, else the data's. */
    private double[] range() {
        XYMultipleSeriesRenderer r = renderer;
        double[] range = {r.xMin, r.xMax, r.yMin, r.yMax};
        double[] data = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                data[0] = Math.min(data[0], series.getX(i));
                data[1] = Math.max(data[1], series.getX(i));
                data[2] = Math.min(data[2], series.getY(i));
                data[3] = Math.max(data[3], series.getY(i));
            }
        }
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(range[i])) {
                range[i] = data[0] == Double.MAX_VALUE ? i % 2 : data[i];
            }
        }
        return range;
    }

    private String label(double value, boolean x) {
        if (x && timeFormat != null) {
            return timeFormat.format(new Date((long) value));
        }
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }
}
