/*
 * Turns a vertical scroll view into a thermometer scale and converts between scroll offset and
 * temperature. The constructor reads the screen density and half the list height, fills the scale
 * with one item per whole degree, and listens for scrolls. Each scroll position is mapped to a
 * reading at the list's centre and reported as a string. scrollToTemperature does the reverse
 * mapping, and the scroll listener uses it to pull the scale back inside 35 to 42.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.CustomScrollView;
import com.oblerio.yixin.common.utils.Logger;

public class Thermometer {
    private Activity activity;
    private CustomScrollView scrollView;
    private LinearLayout container;

    private int halfListHeight;
    private float density;
    /**
     * -1 until the first scale item is measured in populateScale; both conversions multiply or
     * divide by it, so they rely on that measurement.
     */
    private int itemHeight = -1;
    /**
     * Reading at the top edge of the first item, which is labelled 44; each item spans one degree,
     * so item k covers 44.5-k down to 43.5-k.
     */
    private float topValue = 44.5f;

    private OnTemperatureChangeListener listener;

    public Thermometer(Activity activity, View contentView) {
        this.activity = activity;
        this.scrollView = (CustomScrollView)contentView.findViewById(R.id.view_thermometer_scroll_view);
        this.container = (LinearLayout)contentView.findViewById(R.id.view_thermometer_container);
        this.density = activity.getResources().getDisplayMetrics().density;
        this.halfListHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.thermometer_list_height) / 2;
        this.populateScale();

        this.scrollView.setScrollViewListener(new CustomScrollView.ScrollListener() {
            @Override
            public void onScrolled(CustomScrollView overScrollView, int l, int t, int oldl, int oldt) {
                Logger.logDebug("Thermometer2", "x = " + l + ", y = " + t + ", oldx = " + oldl + ", oldy = " + oldt);

                String value = getTemperatureAt(t);

                // Scrolling past 42 or below 35 snaps the scale back to that bound and reports the
                // bound instead of the raw reading.
                if (Float.parseFloat(value) > 42f) {
                    value = String.valueOf(42);
                    scrollToTemperature(42f);
                } else if (Float.parseFloat(value) < 35f) {
                    value = String.valueOf(35);
                    scrollToTemperature(35f);
                }

                if (listener != null) {
                    listener.onValueChanged(value);
                }
            }

            @Override
            public void onScrollStopped(int y) {
                Logger.logDebug("Thermometer2", "onScrollStop, y = " + y);
                // The reading at rest is reported as computed, without the 35..42 bounds applied.
                String value = getTemperatureAt(y);
                if (listener != null) {
                    listener.onValueChanged(value);
                }
            }
        });
    }

    public void scrollToTemperature(final float temperature) {
        // Posted so the scroll runs after pending UI work such as the first layout.
        scrollView.post(new Runnable() {
            public void run() {
                // Inverse of getTemperatureAt: with itemHeight 110 and halfListHeight 200, 36.5
                // gives 8 * 110 - 200 = 680, and getTemperatureAt(680) returns 36.5.
                int pos = (int)((topValue - temperature) * itemHeight) - halfListHeight;
                scrollView.scrollTo(0, pos);

            }
        });
    }

    private void populateScale() {
        container.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // only 35 - 42 are visible
        for (int i = 44; i >= 33; i--) {
            // Twelve items, labelled 44 down to 33, are added top to bottom; those outside 35..42
            // are invisible but still take space, so the end values can reach the centre.
            View view = inflater.inflate(R.layout.view_thermometer_item, null);
            LinearLayout scaleLayout = (LinearLayout)(view.findViewById(R.id.view_thermometer_scale_layout));
            if (i > 42 || i < 35) {
                view.setVisibility(View.INVISIBLE);
            }
            // On 42 the first five ticks are hidden, and on 35 every tick after index 5 is hidden,
            // trimming the scale at both ends.
            if (i == 42) {
                for (int j = 0; j < 5; j++) {
                    scaleLayout.getChildAt(j).setVisibility(View.INVISIBLE);
                }
            }
            if (i == 35) {
                for (int j = scaleLayout.getChildCount() - 1; j > 5; j--) {
                    scaleLayout.getChildAt(j).setVisibility(View.INVISIBLE);
                }
            }

            // Every item uses the same layout, so the first item's measured height serves for all.
            if (itemHeight == -1) {
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                itemHeight = view.getMeasuredHeight();
            }

            TextView valueView = (TextView)(view.findViewById(R.id.view_thermometer_value));
            valueView.setText(String.valueOf(i));
            container.addView(view);
        }
    }

    protected String getTemperatureAt(int scrollY) {
        // Shifts from the top edge to the list's centre, where the reading is taken.
        scrollY += halfListHeight;
        int idx = scrollY / itemHeight;
        // tenths counts tenths of a degree, one per 5.5 dp of the remainder within an item. With
        // density 2 and itemHeight 110, scrollY 913 gives idx 8 and remainder 33 px, so tenths is 3
        // and the reading is 44.5 - 8 - 0.3.
        int tenths = Math.round((scrollY - idx * itemHeight) % itemHeight / (density * 5.5f));

        return String.valueOf(topValue - idx - tenths * 0.1f);
    }

    public interface OnTemperatureChangeListener {
        public void onValueChanged(String temperature);
    }

    public void setOnValueChangeListener(OnTemperatureChangeListener listener) {
        this.listener = listener;
    }

}
