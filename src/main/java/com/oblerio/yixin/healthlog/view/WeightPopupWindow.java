/*
 * Popup for logging body weight. A horizontal ruler moves a text value, and that text is what gets
 * collected under key_weight and passed to onConfirm when saving.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WeightPopupWindow extends HealthLogPopupView {
    private HorizontalRuler ruler;
    private TextView valueView;

    public WeightPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View contentView = inflater.inflate(R.layout.view_health_log_popup_window_weight, null);
        valueView = (TextView)contentView.findViewById(R.id.health_log_weight_popup_value);
        ruler = (HorizontalRuler)contentView.findViewById(R.id.health_log_weight_popup_ruler);
        // The text below starts at the same 60, so the ruler and the text agree before any change.
        ruler.setScale(60, 300, 10);

        valueView.setText(String.valueOf(formatWeight(60)));
        ruler.setValueChangeListener(new HorizontalRuler.OnValueChangeListener() {
            @Override
            public void onValueChanged(float selectedValue) {
                // Ruler changes replace the formatted start text with String.valueOf of the float,
                // as in 61.5.
                valueView.setText(String.valueOf(selectedValue));
            }
        });

        return contentView;
    }

    @Override
    protected Map<String, Object> collectData() {
        Map<String, Object> data = new HashMap<>();
        data.put("key_weight", valueView.getText().toString());

        return data;
    }

    @Override
    protected void handleSave(Map<String, Object> rawData) {
        ((Long) rawData.get("key_current_time_stamp")).longValue();
        // Unboxing above requires key_current_time_stamp to be present as a Long, or onConfirm is
        // never reached.
        onConfirm(rawData);
    }

    /**
     * Fixed US symbols keep the decimal separator a dot whatever the device locale.
     */
    public String formatWeight(float weight) {
        // One decimal place, so 60 gives "60.0".
        DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));

        return format.format(weight);
    }

    public void buildParams() {
        // Sets the title through dateSelector, a member inherited from HealthLogPopupView.
        dateSelector.showTitle("体重");
    }
}
