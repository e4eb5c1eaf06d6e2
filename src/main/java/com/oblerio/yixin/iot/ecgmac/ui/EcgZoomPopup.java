/*
 * Shows one lead's waveform enlarged in a full-screen pop-up, with two check boxes that switch
 * between 2x and 3x. The constructor builds the whole pop-up at once, and showPopup only displays
 * it. Each redraw creates a new LineReadView and replaces the container's contents. isWwk2g
 * decides which of the two sample arrays is drawn.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;

/** 放大显示单导联波形的弹窗 */
public class EcgZoomPopup implements View.OnClickListener {
    protected Activity activity;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;

    /** the view created for this pop-up window */
    protected View rootView;
    // 波形转换单位
    private int displayScale = 85;
    /**
     * Spacing passed with the texture width on every redraw.
     */
    private int pointSpacing;
    // 判断是wwk2g的坐标位置
    private boolean isWwk2g = false;

    public void onClick(View v) {
    }

    /**
     * Builds the views immediately, so the arrays, name and scale are fixed for this pop-up's
     * lifetime; only the zoom factor changes later.
     */
    public EcgZoomPopup(Activity activity, short arrayLineView[], int arrayLineView2g[], String name,
                        int multipier, boolean linePoint, int pointSpacing) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.displayScale = multipier;
        this.pointSpacing = pointSpacing;
        this.isWwk2g = linePoint;
        setupViews(arrayLineView, arrayLineView2g, name);
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private void setupViews(final short arrayLineView[], final int arrayLineView2g[], final String name) {
        this.rootView = inflater.inflate(R.layout.view_ecg_viewer_zoom_line_view, null, false);
        // The window fills the parent in both directions, covering the whole activity.
        this.popupWindow = new PopupWindow(this.rootView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setOutsideTouchable(false);
        this.rootView.setFocusable(true);
        this.rootView.setFocusableInTouchMode(true);
        this.popupWindow.setFocusable(false);
        this.popupWindow.setOutsideTouchable(false);
        // 标题
        TextView titleView = (TextView) findView(R.id.view_ecg_viewer_zoom_title);
        titleView.setText(name);
        // 关闭
        ImageView closeView = (ImageView) findView(R.id.view_ecg_viewer_zoom_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissPopup();
            }

        });
        // 2倍比例波形
        final CheckBox squareWaveCheckbox = (CheckBox) findView(R.id.view_ecg_viewer_zoom_checkbox1);
        final CheckBox longWaveCheckbox = (CheckBox) findView(R.id.view_ecg_viewer_zoom_checkbox2);
        // Checking one box unchecks the other and redraws. Unchecking the box that is already
        // checked does not redraw, so both boxes can end up unchecked while the last waveform
        // stays.
        squareWaveCheckbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (squareWaveCheckbox.isChecked()) {
                    longWaveCheckbox.setChecked(false);
                    updateLineView(arrayLineView, arrayLineView2g, 2);
                }
            }
        });
        // 3倍比例波形
        longWaveCheckbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (longWaveCheckbox.isChecked()) {
                    updateLineView(arrayLineView, arrayLineView2g, 3);
                    squareWaveCheckbox.setChecked(false);
                }
            }
        });
        // 界面展示后默认显示2倍比例波形
        rootView.post(new Runnable() {
            @Override
            public void run() {
                updateLineView(arrayLineView, arrayLineView2g, 2);
                squareWaveCheckbox.setChecked(true);
            }
        });
    }

    /**
     * 更新波形图
     */
    private void updateLineView(short arrayLineView[], int arrayLineView2g[], int checkCount) {
        // A new view is created on each call and removeAllViews drops the previous one, so the
        // container always holds exactly one waveform.
        LinearLayout viewContainer = (LinearLayout) findView(R.id.view_ecg_viewer_zoom_container);
        LineReadView mSectionSimpleView = new LineReadView(activity);
        mSectionSimpleView.setWWK2G(isWwk2g);
        mSectionSimpleView.setScale(4095);
        mSectionSimpleView.setOffset(0);
        mSectionSimpleView.setMultiplierMode(displayScale);
        // checkCount is the zoom factor, 2 or 3, and is passed as both the ratio and the height.
        mSectionSimpleView.setRatio(checkCount);
        mSectionSimpleView.setHeight(checkCount);
        if (isWwk2g) {
            // Texture width is the sample count times the zoom, e.g. 500 samples at 3x give 1500;
            // only the array that matches isWwk2g is read.
            mSectionSimpleView.setTextureWidth(arrayLineView2g.length * checkCount, pointSpacing);
            mSectionSimpleView.setLinePoint2g(arrayLineView2g);
        } else {
            mSectionSimpleView.setTextureWidth(arrayLineView.length * checkCount, pointSpacing);
            mSectionSimpleView.setLinePoint(arrayLineView);
        }
        viewContainer.removeAllViews();
        viewContainer.addView(mSectionSimpleView);
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    public void showPopup() {
        View rootView = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        // Placed at 0,0 on the decor view with no gravity, so the full-screen window starts at the
        // top-left corner.
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
