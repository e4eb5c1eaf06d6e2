/*
 * Shows a popup for entering one blood sugar reading on a scale from 0 to 30.0, using one of two
 * slider layouts. createContentView reads the intent extra "blood_sugar_type" and builds either a
 * plain SeekBar or a coloured RangeSeekBar. Both map progress 0–1000 linearly onto
 * 0–labelValues[2] and write the reading, with one decimal, into valueView. collectData then reads
 * that text back as "key_blood_sugar", so valueView is the only shared state between the slider
 * and the saved value.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BloodSugarPopupWindow extends HealthLogPopupView {
    private SeekBar seekBar;
    private TextView valueView;

    public BloodSugarPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View root = inflater.inflate(R.layout.view_health_log_popup_window_blood_sugar, null);
        valueView = (TextView) root.findViewById(R.id.health_log_blood_sugar_popup_value);
        // A missing extra defaults to 2, so the single slider is the default and any other value
        // selects the range slider.
        if(activity.getIntent().getIntExtra("blood_sugar_type",2) == 2){
            showSingleSlider(root);
        }else{
            showRangeSlider(root);
        }
        return root;
    }

    private void showSingleSlider(View root) {
        seekBar = (SeekBar) root.findViewById(R.id.health_log_blood_sugar_popup_seek_bar);
        root.findViewById(R.id.health_log_blood_sugar_popup_seek_bar_root).setVisibility(View.VISIBLE);
        root.findViewById(R.id.health_log_blood_sugar_popup_range_seek_bar_root).setVisibility(View.GONE);

        // Each progress step is 30.0/1000 = 0.03 units, so progress 200 maps to 6.0.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.logDebug("BloodSugarPopupWindow","progress = " + progress);
                // The display is rebuilt from raw progress on every change, whether the change
                // comes from the user or from code.
                valueView.setText(String.valueOf(findView(progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // valueToProgress(6) = 6*1000/30 = 200. The listener is registered first, so this
        // programmatic change already fills valueView with "6.0".
        seekBar.setProgress(valueToProgress(6));
    }

    @Override
    protected Map<String, Object> collectData() {
        Map<String, Object> params = new HashMap<>();
        // Stores the CharSequence last written by whichever slider is active, not a parsed number.
        params.put("key_blood_sugar", valueView.getText());
        return params;
    }

    @Override
    protected void handleSave(Map<String, Object> paramsMap) {
        // Requires a Long under "key_current_time_stamp"; if the key is absent, unboxing the null
        // throws before onConfirm is reached.
        long timestamp = (Long) paramsMap.get("key_current_time_stamp");

        onConfirm(paramsMap);
    }
    /**
     * colors, weights and labelValues are parallel arrays, one entry per coloured segment.
     */
    public static final int[] colors = new int[]{-558008, -341394, -558008};
    /**
     * The weights sum to 1.0 and match the label boundaries on the 30.0 scale: 0.13*30 = 3.9,
     * (0.13+0.07)*30 = 6.0, and the remaining 0.8 reaches 30.0.
     */
    public static final double[] weights = new double[]{0.13, 0.07, 0.8};
    /**
     * labelValues[2] doubles as the top of the scale for every progress/value conversion.
     */
    public static final float[] labelValues = new float[]{3.9F, 6.0F, 30.0F};

    public String findView(int process) {
        // Locale.US forces '.' as the decimal separator whatever the device locale, and "0.0"
        // always gives exactly one decimal. For example, progress 133 gives 3.99, which is
        // formatted as "4.0".
        DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

        return df.format(process * labelValues[2] / 1000.0F);
    }

    public List<RangeSeekBar.Segment> buildParams() {
        List<RangeSeekBar.Segment> segments = new ArrayList<RangeSeekBar.Segment>();

        // Builds one segment per colour, taking its weight from the same index.
        for (int i = 0; i < colors.length; ++i) {
            segments.add(new RangeSeekBar.Segment(colors[i], weights[i]));
        }

        return segments;
    }

    public void showRangeSlider(View root) {
        root.findViewById(R.id.health_log_blood_sugar_popup_seek_bar_root).setVisibility(View.GONE);
        root.findViewById(R.id.health_log_blood_sugar_popup_range_seek_bar_root).setVisibility(View.VISIBLE);

        // The range spans progress 1–1000 on the same 30.0 scale as the single slider.
        final RangeSeekBar rangeSeekBar = new RangeSeekBar<Integer>(1, 1000, activity, buildParams(), R.drawable.ic_health_log_sugar_seek_bar_thumb_blue, -1, false);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> rangeSeekBar, Integer minValue, Integer maxValue) {

                // Only the lower thumb's value is displayed and later saved; maxValue is ignored.
                valueView.setText(String.valueOf(formatProgressText(minValue)));
            }
        });

        ViewGroup graphContainer = (ViewGroup) root.findViewById(R.id.health_log_blood_sugar_popup_range_seek_bar_container);
        graphContainer.addView(rangeSeekBar);

        ViewGroup labelContainer = (ViewGroup) root.findViewById(R.id.health_log_blood_sugar_popup_range_seek_bar_mark_container);
        addScaleLabels(labelContainer);
        // The text is set directly because the posted setter below runs later.
        valueView.setText(String.valueOf(4.0F));
        // Posting defers the call until the bar has been added and processed by the UI thread.
        // floatToProgress(4.0F) gives 133, because 4000/30 is truncated.
        rangeSeekBar.post(new Runnable() {
            @Override
            public void run() {
                rangeSeekBar.setSelectedMinValue(floatToProgress(4.0F));
            }
        });

    }

    /**
     * Places the three scale labels above the bar, with left margins proportional to the segment
     * weights of the bar width. For example, with widthT = 1000 px and pointWidth = 8 px, the
     * margins come out as 130-8 = 122, 70+122 = 192 and 800-8 = 792.
     */
    public void addScaleLabels(ViewGroup container) {
        // Clearing first keeps repeated calls from stacking duplicate labels.
        container.removeAllViews();
        // The offset in pixels that shifts a label left so it sits over its boundary point.
        int pointWidth = DensityUtils.dp2px(activity, 4F);

        int layoutMargin = 0;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int widthT = activity.getResources().getDimensionPixelSize(R.dimen.health_log_popup_window_seek_bar_width);
        TextView markTv = new TextView(activity);
        layoutParams.leftMargin = (int) (weights[0] * widthT) - pointWidth;
        markTv.setLayoutParams(layoutParams);
        markTv.setText(String.valueOf(labelValues[0]));
        container.addView(styleLabel(markTv));
        // the second label is placed relative to the first one
        layoutMargin = layoutParams.leftMargin;

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        markTv = new TextView(activity);
        layoutParams.leftMargin = (int) (weights[1] * widthT) + layoutMargin;
        markTv.setLayoutParams(layoutParams);
        markTv.setText(String.valueOf(labelValues[1]));
        container.addView(styleLabel(markTv));

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        markTv = new TextView(activity);
        // Unlike the second label, this margin is not cumulative: 0.8 of the width happens to be
        // close to the bar's end.
        layoutParams.leftMargin = (int) (weights[2] * widthT - pointWidth);
        markTv.setLayoutParams(layoutParams);
        markTv.setText(String.valueOf(labelValues[2]));
        // The last label still takes up layout space but is never shown.
        markTv.setVisibility(View.INVISIBLE);
        container.addView(styleLabel(markTv));
    }

    public TextView styleLabel(TextView tv) {

        tv.setTextColor(activity.getResources().getColor(R.color.common_orange));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        return tv;
    }

    public String formatProgressText(int progress) {
        return findView(progress);
    }

    public int floatToProgress(float value) {
        return valueToProgress(value);
    }

    public int valueToProgress(float value) {
        // Truncates toward zero, so 4.0 becomes 133, which converts back to 3.99 and is still
        // displayed as "4.0".
        return (int) ((value * 1000.0F) / labelValues[2]);
    }
}
