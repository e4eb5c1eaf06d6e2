/*
 * Builds a one-month AChartEngine time chart of step counts. The constructor turns a "yyyy-MM"
 * string into that month's dates and configures a renderer with a single blue circle-point series.
 * Its x axis runs from the first to the last date of the month, and its y axis from 0 to 30000.
 * createView then builds the dataset from the stored steps and returns the chart view, or null if
 * building it throws.
 */
package com.oblerio.yixin.healthlog.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.Step;
import com.oblerio.yixin.healthlog.HealthLogChartBase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class StepChartView extends HealthLogChartBase {
    private List<Date[]> dateRanges = new ArrayList<Date[]>();
    private List<Step> steps = new ArrayList<Step>();
    private String title;
    private String xTitle;
    private String yTitle;
    private XYMultipleSeriesRenderer renderer = null;
    private Context context;

    public StepChartView(Context context, String dateRangeString, String title, String xTitle, String yTitle,
                         List<Step> steps) {
        super(context);
        this.context = context;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.steps = steps;
        parseRange(dateRangeString);
        setupRenderer();
    }

    private void parseRange(String rangeString) {
        // Only a seven-character "yyyy-MM" string fills dateRanges. Any other string leaves the
        // list empty, and setupRenderer's dateRanges.get(0) then throws IndexOutOfBoundsException.
        if (!TextUtils.isEmpty(rangeString) && rangeString.length() == 7) {
            String[] months = rangeString.split("-");
            dateRanges.add(DateUtils.getDatesOfMonth(months[0], months[1]));
        }
    }

    private void setupRenderer() {
        int[] colors = new int[]{context.getResources().getColor(R.color.common_yuge_blue)};
        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE};
        renderer = createRenderer(colors, styles);
        // The x bounds are epoch milliseconds of the month's first and last dates. The y range is
        // fixed at 0–30000, whatever the data.
        applyAxisSettings(renderer, title, xTitle, yTitle, dateRanges.get(0)[0].getTime(), dateRanges.get(0)[dateRanges.get(0).length - 1]
                .getTime(), 0, 30000d);
        XYSeriesRenderer line = (XYSeriesRenderer) renderer.getSeriesRendererAt(0);
    }

    @Override
    public View createView(Context context) {
        try {
            GraphicalView mChartView = ChartFactory.getTimeChartView(this.context, buildStepDataset(new String[]{""},
                    dateRanges, steps), renderer, "");
            return mChartView;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Callers must handle a null view when dataset building fails to parse.
        return null;
    }
}
