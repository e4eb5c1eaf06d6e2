/*
 * TabHost that reports every requested tab index to a listener before switching. It can be set to
 * skip the switch so the caller decides what happens.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * @Description: 带回调功能的 TabHost
 */
public class CustomTabHost extends TabHost {

    /**
     * When true, setCurrentTab only notifies the listener and the visible tab stays unchanged.
     */
    private boolean preprocessIndicatorClick = false;

    private IndicatorClickListener indicatorClickListener;

    public interface IntentSelectListener {

        void onIntentSelected(Intent intent);
    }

    public interface IndicatorClickListener {

        void onIndicatorClick(int index);
    }

    public CustomTabHost(Context context) {
        super(context);
    }

    public CustomTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnIndicatorClickListener(IndicatorClickListener listener) {
        indicatorClickListener = listener;
    }

    @Override
    public void setCurrentTab(int index) {
        // The listener is called even when the switch is suppressed, and it runs before the tab
        // actually changes.
        if (indicatorClickListener != null) {
            indicatorClickListener.onIndicatorClick(index);
        }
        if (!preprocessIndicatorClick) {
            super.setCurrentTab(index);// 此行等同于切换TAB.
        }
    }

    public void setPreprocessIndicatorClick(boolean preprocess) {
        this.preprocessIndicatorClick = preprocess;
    }

}
