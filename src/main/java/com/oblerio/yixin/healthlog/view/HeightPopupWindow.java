/*
 * Shows a popup for entering height by dragging a VerticalRuler. The ruler starts at 170, and
 * every value change is written as text into heightView. collectData reports that text as
 * "key_height", so the saved value is whatever the ruler last wrote. handleSave forwards the map
 * unchanged to onConfirm.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;

import java.util.HashMap;
import java.util.Map;

public class HeightPopupWindow extends HealthLogPopupView {
    private VerticalRuler heightPicker;

    private TextView heightView;

    public HeightPopupWindow(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View root = inflater.inflate(R.layout.view_health_log_popup_window_height, null);
        dateSelector.showTitle("");

        heightView = (TextView) root.findViewById(R.id.health_log_height_popup_value);
        heightPicker = new VerticalRuler(activity, root);


        // This initial position is set before the change listener is attached below.
        heightPicker.scrollToValue(170);
        heightPicker.setOnValueChangeListener(new VerticalRuler.OnRulerValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                heightView.setText(String.valueOf(value));
            }
        });

        return root;
    }


    /**
     * Moves the ruler to a stored height. A height of 0 is treated as no stored value and leaves
     * the ruler where it is.
     */
    public void findView(int height) {
        if (height != 0) {
            heightPicker.scrollToValue(height);
        }
    }

    @Override
    protected Map<String, Object> collectData() {
        Map<String, Object> params = new HashMap<>();

        params.put("key_height", heightView.getText().toString());
        return params;
    }

    @Override
    protected void handleSave(Map<String, Object> paramsMap) {

        // Requires a Long under "key_current_time_stamp"; if the key is absent, unboxing the null
        // throws before onConfirm is reached.
        long timestamp = (Long) paramsMap.get("key_current_time_stamp");

        onConfirm(paramsMap);
    }


}
