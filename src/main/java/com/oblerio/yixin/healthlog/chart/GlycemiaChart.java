/*
 * Draws glycemia readings as one index-based line, with inspection dates as x labels and a y range
 * of 0.5 to 30. The measure type chooses only the line color. The constructor configures the
 * renderer straight away from the stored list, which must therefore be non-null. createView pairs
 * that renderer with a single series built from the same list.
 */
package com.oblerio.yixin.healthlog.chart;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.Glycemia;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 血糖图形
 *
 */
public class GlycemiaChart extends BaseChart {

    /** 变量 */
    private Context context;
    private String title;
    private String xTitle;
    private String yTitle;
    private String measureType;
    /** xy轴的标签 */
    private List<Glycemia> glycemias;
    private XYMultipleSeriesRenderer renderer;

    /**
     * 构造函数
     * @param title 图表的标题
     * @param xTitle x轴的标题
     * @param yTitle y轴的标题
     */
    public GlycemiaChart(Context context, String title, String xTitle, String yTitle,
                         String measureType, List<Glycemia> glycemias) {
        super(context);
        this.glycemias = new ArrayList<Glycemia>();
        this.renderer = null;
        this.context = context;
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.glycemias = glycemias;
        this.measureType = measureType;
        initRenderer();
    }

    private List<String> getInspectDates() {
        List<String> inspectDates = null;
        // Returns null for a null or empty list, leaving the x axis without text labels.
        if(glycemias != null && !glycemias.isEmpty()) {
            inspectDates = new ArrayList<String>();
            for(Glycemia gl : glycemias){
                inspectDates.add(gl.getInspectDate());
            }
        }
        return inspectDates;
    }

    /**
     * 初始化渲染器
     */
    private void initRenderer() {
        int[] colors;
        // Type "2" selects the postprandial color resource. Any other value, including null since
        // TextUtils.equals accepts it, selects the fasting one.
        if(TextUtils.equals(measureType, "2")) {
            colors = new int[1];
            colors[0] = context.getResources().getColor(R.color.common_health_log_line_postprandial_glycemia);
        } else {
            colors = new int[] {context.getResources().getColor(R.color.common_health_log_line_fasting_glycemia) };
        }

        PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
        renderer = createRenderer(colors, styles);

        // With three readings the x axis runs from -0.1 to 2.1, one unit per reading.
        applyAxisConfig(renderer, title, xTitle, yTitle, -0.1d,
                glycemias.size() - 1 + 0.1d, 0.5, 30, getInspectDates());

        XYSeriesRenderer hightBloodPressureRenderer = (XYSeriesRenderer) renderer
                .getSeriesRendererAt(0);

    }
    @Override
    public View createView(Context context) {

        View chartView = null;

        try {
            String[] legendTitles;
            // Both branches build the same one-title array, so exactly one series is created
            // whatever the type.
            if(TextUtils.equals(measureType, "2"))
            {
                legendTitles = new String[]{""};
            }
            else {
                legendTitles = new String[]{""};
            }
            // Any exception raised here, not only NumberFormatException, is printed and leads to a
            // null return. The stored context is used, not the parameter.
            chartView = ChartFactory.a(this.context,
                    buildGlycemiaDataset(legendTitles, glycemias), renderer);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chartView;
    }
}
