/*
 * Builds the blood-pressure entry popup: a two-thumb range bar whose positions 1–1000 map
 * piecewise onto 30–250, a low/high readout, and scale labels placed at fractions of the bar
 * width. The base class calls createContentView while it is still constructing. On each change,
 * the bar's listener converts both thumb positions with positionToValue and stores them as
 * strings. collectData hands those strings to the base save flow, which adds a timestamp before
 * handleSave forwards the map through onConfirm. valueToPosition is the inverse mapping, used to
 * place the default thumbs at 80 and 120.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodPressurePopupView extends HealthLogPopupView {
    // 拖动条的颜色条
    public static final int[] bpColors = new int[]{0xFFF77C48, 0xFFFACA6E, 0xFFF77C48};
    /**
     * Fractions of the bar's 1–1000 range given to each colored segment, in the same order as
     * bpColors. They sum to 1, so the segments are 136, 364 and 500 positions long.
     * positionToValue, valueToPosition and addScaleLabels all derive their breakpoints from these
     * fractions.
     */
    public static final double[] bpRatios = new double[]{0.136, 0.364, 0.5};
    // 拖动条显示的刻度
    public static final int[] bpValues = new int[]{60, 90, 140};
    /**
     * Last low and high readings as whole-number strings, read by collectData. They have no
     * initializers because createContentView assigns them while the superclass constructor is
     * still running; an initializer here would run afterwards and overwrite the defaults.
     */
    private String lowValue;
    private String highValue;
    /**
     * Readout pattern, filled with low then high, e.g. "80/120".
     */
    public static String valueFormat = "%s/%s";
    private TextView valueText;

    public BloodPressurePopupView(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View view = inflater.inflate(R.layout.view_health_log_popup_window_blood_pressure, null);
        valueText = view.findViewById(R.id.health_log_blood_pressure_popup_value);
        // The bar works in abstract positions 1–1000, not in mmHg, and buildSegments colors it by
        // the bpRatios split.
        RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar<>(1, 1000, activity, buildSegments(),
                R.drawable.ic_health_log_blood_seek_bar_thumb_blue, R.drawable.ic_health_log_blood_seek_bar_thumb_green, true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Both thumbs are converted on every change, so the stored strings always match
                // the readout.
                lowValue = positionToValue(minValue);
                highValue = positionToValue(maxValue);
                updateValueText(lowValue, highValue);
            }
        });
        ViewGroup seekBarContainer = (ViewGroup) view.findViewById(R.id.health_log_blood_pressure_popup_seek_bar_container);
        seekBarContainer.addView(rangeSeekBar);

        ViewGroup scaleContainer = (ViewGroup) view.findViewById(R.id.health_log_blood_pressure_popup_seek_bar_mark_container);
        addScaleLabels(scaleContainer);
        // 设置默认的数值
        updateValueText(String.valueOf(80), String.valueOf(120));
        // The fields are set directly so that collectData returns 80 and 120 even if the user
        // never moves a thumb.
        lowValue = String.valueOf(80);
        highValue = String.valueOf(120);
        // Thumb placement is queued on the bar's message queue rather than done inline;
        // valueToPosition(80) lands near position 227 and valueToPosition(120) near 409.
        rangeSeekBar.post(new Runnable() {
            @Override
            public void run() {
                // 设置默认的值
                rangeSeekBar.setSelectedMinValue(valueToPosition(80));
                rangeSeekBar.setSelectedMaxValue(valueToPosition(120));
            }
        });
        return view;
    }

    private void updateValueText(String lowValue, String highValue) {
        valueText.setText(String.format(valueFormat, lowValue, highValue));
    }

    /**
     * Pairs each color with the fraction at the same index, so bpColors and bpRatios must stay the
     * same length or the loop reads past bpRatios.
     */
    public List<RangeSeekBar.Segment> buildSegments() {
        List<RangeSeekBar.Segment> segments = new ArrayList<>();
        // 构建拖动条的颜色等参数
        for (int i = 0; i < bpColors.length; i++) {
            segments.add(new RangeSeekBar.Segment(bpColors[i], bpRatios[i]));
        }
        return segments;
    }

    @Override
    protected Map<String, Object> collectData() {
        Map<String, Object> map = new HashMap<>();
        // The values are the display strings, e.g. "80", not numbers; buildParams later adds the
        // timestamp to this same map.
        map.put("key_blood_pressure_low", lowValue);
        map.put("key_blood_pressure_high", highValue);
        return map;
    }

    @Override
    protected void handleSave(Map<String, Object> params) {
        // 读取当前时间戳
        ((Long) params.get("key_current_time_stamp")).longValue();
        // onConfirm passes the map, timestamp included, to the registered consumer and closes the
        // popup.
        onConfirm(params);
    }

    /**
     * Places the 60, 90 and 140 labels over the points where those readings fall on the bar,
     * measured against the seek-bar width dimension. Clearing the container first stops repeated
     * calls from stacking duplicate labels.
     */
    public void addScaleLabels(ViewGroup scaleContainer) {
        // 添加刻度
        scaleContainer.removeAllViews();
        int paddingLeft = DensityUtils.dp2px(activity, 4);
        RelativeLayout.LayoutParams params1;

        params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Resources resources = activity.getResources();
        int widthPx = resources.getDimensionPixelSize(R.dimen.health_log_popup_window_seek_bar_width);
        TextView title1 = new TextView(activity);
        // 60 sits at the end of the first segment, 0.136 of the width, shifted left 4 dp so the
        // text sits roughly over that point.
        params1.leftMargin = (int) (bpRatios[0] * widthPx) - paddingLeft;
        title1.setLayoutParams(params1);
        title1.setText(String.valueOf(bpValues[0]));
        scaleContainer.addView(styleLabel(title1));

        params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView title2 = new TextView(activity);
        // 90 maps to position 136 + 30 × 364 / 80 ≈ 272, close to twice the first segment's 0.136,
        // so the margin is that width doubled; e.g. a width of 600 px gives 81 × 2 = 162 px.
        params1.leftMargin = (int) (bpRatios[0] * widthPx) * 2;
        title2.setLayoutParams(params1);
        title2.setText(String.valueOf(bpValues[1]));
        scaleContainer.addView(styleLabel(title2));

        params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView title3 = new TextView(activity);
        // 140 is the start of the last segment, at half the width.
        params1.leftMargin = (int) (bpRatios[2] * widthPx - paddingLeft);
        title3.setLayoutParams(params1);
        title3.setText(String.valueOf(bpValues[2]));
        scaleContainer.addView(styleLabel(title3));
    }

    /**
     * Returns the same label so the styling can be applied inline inside addView.
     */
    public TextView styleLabel(TextView label) {
        label.setTextColor(activity.getResources().getColor(R.color.common_orange));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        return label;
    }

    public String positionToValue(int position) {
        long value = 0;
        double rangeValue1 = bpValues[0] - 30;
        double rangeValue2 = bpValues[2] - bpValues[0];
        double rangeValue3 = 250 - bpValues[2];
        // Piecewise linear, each segment spanning its own mmHg range: 1–135 covers 30–60, 136–499
        // covers 60–140, and 500–1000 covers 140–250. Any other position returns "0". E.g.
        // position 750 gives 140 + 110 / 500 × 250 = 195. Fractions are truncated.
        if (position >= 1 && position < bpRatios[0] * 1000) {
            // 30-60mmhg
            value = (long) (30 + rangeValue1 / (bpRatios[0] * 1000) * position);
        } else if (position >= bpRatios[0] * 1000 && position < bpRatios[2] * 1000) {
            // 60-140mmhg
            value = (long) (bpValues[0] + rangeValue2 / (bpRatios[1] * 1000) * (position - bpRatios[0] * 1000));
        } else if (position >= bpRatios[2] * 1000 && position <= 1000) {
            // 140-250mmhg
            value = (long) (bpValues[2] + rangeValue3 / (bpRatios[2] * 1000) * (position - bpRatios[2] * 1000));
        }
        // DecimalFormat "#" prints the long with no grouping or decimals, e.g. "195".
        return new DecimalFormat("#").format(value);
    }

    /**
     * Inverse of positionToValue: it finds the segment the reading falls in, divides the reading's
     * offset by that segment's mmHg-per-position step, then adds the segment's starting position.
     * E.g. 140 gives 80 / (80 / 364) + 136 ≈ 500, and 250 gives 110 / (110 / 500) + 500 ≈ 1000.
     * Readings outside 30–250 return 0.
     */
    public int valueToPosition(int value) {
        int position = 0;
        double rangeValue1 = bpValues[0] - 30;
        double rangeValue2 = bpValues[2] - bpValues[0];
        double rangeValue3 = 250 - bpValues[2];

        if (value >= 30 && value <= bpValues[0]) {
            position = (int) ((value - 30) / (rangeValue1 / (bpRatios[0] * 1000)));
        } else if (value > bpValues[0] && value <= bpValues[2]) {
            // The inner cast truncates the offset before the segment start is added.
            position = (int) ((int) ((value - bpValues[0]) / (rangeValue2 / (bpRatios[1] * 1000))) + bpRatios[0] * 1000);
        } else if (value > bpValues[2] && value <= 250) {
            position = (int) ((int) ((value - bpValues[2]) / (rangeValue3 / (bpRatios[2] * 1000))) + bpRatios[2] * 1000);
        }
        return position;
    }
}
