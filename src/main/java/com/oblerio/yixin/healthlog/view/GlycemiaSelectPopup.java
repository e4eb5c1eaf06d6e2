/*
 * Shows a full-window popup offering two blood sugar measurement kinds. A tap on the fasting
 * option sends {"key_select_glycemia": "1"} to the ParamsConsumer, and a tap on the postprandial
 * option sends "2". The popup then dismisses itself. setOnSetSuccessListener must be called before
 * the user can tap an option, because onClick calls the listener without a null check.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.healthlog.ParamsConsumer;

import java.util.HashMap;
import java.util.Map;

public class GlycemiaSelectPopup implements View.OnClickListener {
    protected Activity activity;
    protected LayoutInflater inflater;
    protected View contentView;
    private PopupWindow popupWindow;
    private LinearLayout fastingButton, postprandialButton;
    private ParamsConsumer listener;

    public GlycemiaSelectPopup(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(R.layout.view_health_log_select_glycemia, null, false);
        setupViews();
    }

    private View findView(int id) {
        return contentView.findViewById(id);
    }

    private void setupViews() {
        // Both dimensions are MATCH_PARENT, so the popup covers the whole window. Passing true
        // makes it focusable, so it receives input ahead of the activity.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        postprandialButton = (LinearLayout) findView(R.id.ll_postprandial_glycemia);
        fastingButton = (LinearLayout) findView(R.id.ll_fasting_glycemia);
        postprandialButton.setOnClickListener(this);
        fastingButton.setOnClickListener(this);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show() {
        View rootView = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // The semi-transparent black background (alpha 96 of 255) dims the screen behind the two
        // options.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0x00, 0x00, 0x00)));
        // Anchored to the decor view at (0,0) with no gravity, so the popup fills the window from
        // its top-left corner.
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onClick(View v) {
        Map<String, Object> params = new HashMap<String, Object>();
        // A click from any other view sends nothing but still dismisses the popup.
        switch (v.getId()) {
            case R.id.ll_fasting_glycemia:
                params.put("key_select_glycemia", "1");
                listener.applyParams(params);
                break;
            case R.id.ll_postprandial_glycemia:
                params.put("key_select_glycemia", "2");
                listener.applyParams(params);
                break;
        }
        dismiss();
    }

    public void setOnSetSuccessListener(ParamsConsumer listener) {
        this.listener = listener;
    }
}
