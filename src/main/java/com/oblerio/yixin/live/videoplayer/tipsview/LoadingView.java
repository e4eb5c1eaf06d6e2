/*
 * Shows a centered spinner above a white text line that setProgress fills with a percentage.
 */
package com.oblerio.yixin.live.videoplayer.tipsview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载提示：转圈和加载进度
 */
public class LoadingView extends LinearLayout {

    private TextView progressText;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        progressText = new TextView(context);
        progressText.setTextColor(0xFFFFFFFF);
        addView(progressText);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void setProgress(int progress) {
        // Appends a percent sign to the raw value, e.g. 45 shows as 45%; the value is not clamped
        // to any range.
        progressText.setText(progress + "%");
    }
}
