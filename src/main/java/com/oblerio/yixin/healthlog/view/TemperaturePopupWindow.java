/*
 * Popup for logging a body temperature. Its content is a thermometer scale whose scrolling updates
 * a text value, and that text is what gets collected under key_temperature and passed on when
 * saving.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;

import java.util.HashMap;
import java.util.Map;

public class TemperaturePopupWindow extends HealthLogPopupView {
    private TextView valueView;
    private Thermometer thermometer;

    public TemperaturePopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View contentView = inflater.inflate(R.layout.view_health_log_popup_window_temperature, null);

        thermometer = new Thermometer(activity, contentView);
        valueView = (TextView)contentView.findViewById(R.id.health_log_temperature_popup_value);
        thermometer.setOnValueChangeListener(new Thermometer.OnTemperatureChangeListener() {
            @Override
            public void onValueChanged(String temperature) {
                valueView.setText(String.valueOf(temperature));
            }
        });

        // Starts at 36.5 both on the scale, through the thermometer's posted scroll, and in the
        // text, since no change event reports the initial position.
        float defTemperature = 36.5f;
        thermometer.scrollToTemperature(defTemperature);
        valueView.setText(String.valueOf(defTemperature));

        return contentView;
    }

    @Override
    protected Map<String, Object> collectData() {
        Map<String, Object> data = new HashMap<>();
        data.put("key_temperature", valueView.getText().toString());

        return data;
    }

    @Override
    protected void handleSave(Map<String, Object> rawData) {
        ((Long) rawData.get("key_current_time_stamp")).longValue();
        // Unboxing above requires key_current_time_stamp to be present as a Long; otherwise it
        // throws before onConfirm runs.
        onConfirm(rawData);
    }
}
